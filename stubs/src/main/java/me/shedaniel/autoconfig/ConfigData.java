// Stand-in for AutoConfig's ConfigData: a config class, checked after every load.
package me.shedaniel.autoconfig;

public interface ConfigData {
    default void validatePostLoad() throws ValidationException {
    }

    class ValidationException extends Exception {
        public ValidationException(String message) {
            super(message);
        }
    }
}
