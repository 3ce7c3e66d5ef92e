// Stand-in for the host platform: reacts to an upload; the default only requires an event.
package kd.bos.form.control.events;

import java.util.Objects;

public interface UploadListener {

    default void upload(UploadEvent evt) {
        Objects.requireNonNull(evt, "upload event");
    }
}
