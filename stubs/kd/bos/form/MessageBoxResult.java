// Stand-in for the host platform: the answers to a confirmation.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
