/*
 * Empty base type that sport records such as SportRecord extend.
 */
package app.device.config.sport;

public class BaseSportRecord {
}
