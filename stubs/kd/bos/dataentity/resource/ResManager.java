// Stand-in for the platform: user text; no language packs here, so the text itself.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String id, String project, Object... args) {
        return text;
    }
}
