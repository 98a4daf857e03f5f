// Stand-in for the maker's shared token library, which no registry serves: only what the validators call.
package tech.quamemex.common.base.exception;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
