// Stand-in for the host platform: the kinds of confirmation.
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
