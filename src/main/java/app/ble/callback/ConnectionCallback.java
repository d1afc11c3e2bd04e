/*
 * Two-method callback contract, onOpen and onClose, each taking no arguments and returning
 * nothing.
 */
package app.ble.callback;

public interface ConnectionCallback
{
    public abstract void onClose();

    public abstract void onOpen();
}
