/* Stand-in for the platform's message levels; Error and FatalError stop the data entity. */
package kd.bos.entity.validate;

public enum ErrorLevel {
    Warning, Error, FatalError
}
