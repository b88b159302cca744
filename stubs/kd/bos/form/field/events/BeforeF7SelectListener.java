// Stand-in for the platform: told before a picker opens.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
