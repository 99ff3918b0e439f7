/* Stand-in for the platform's validator order: First runs before Default, Default before Last. */
package kd.bos.entity.validate;

public enum ValidatePriority {
    First, Default, Last
}
