/*
 * Stand-in for the platform's error levels of a validator's message.
 */
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error, FatalError
}
