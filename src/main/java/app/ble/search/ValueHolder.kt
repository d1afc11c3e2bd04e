/*
 * Wraps one value of type T, which may be null and is read-only once constructed.
 */
package app.ble.search

class ValueHolder<T: Any?>(val value: T?) {

}
