/* Stand-in of the host platform: what a validator is run for. */
package kd.bos.entity.validate;

public class ValidateContext {
    private final String entityNumber;

    ValidateContext(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
