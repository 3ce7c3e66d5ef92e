// Stand-in for the host platform: reacts to a file uploaded to a control.
package kd.bos.form.control.events;

public interface UploadListener {

    default void upload(UploadEvent evt) {
        // no default reaction: a listener overrides this
    }
}
