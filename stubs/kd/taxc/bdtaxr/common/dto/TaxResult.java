// Stand-in for the tax base module: a service's result.
package kd.taxc.bdtaxr.common.dto;

public class TaxResult<T> {
    private final String code;
    private final String message;
    private final T data;

    public TaxResult(String code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
