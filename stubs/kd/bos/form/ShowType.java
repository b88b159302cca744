// Stand-in for the platform: how a form shows.
package kd.bos.form;

public enum ShowType {
    Modal
}
