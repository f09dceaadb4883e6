/*
 * Holder of a token's type, name and value. ExpressionEvaluator reads the type as "operand" or
 * "operator", the name as an operator or device key, and a non-null value as a literal.
 */
package unnamed;

public class Token {
    private String type;
    private String name;
    private String value;

    public final void setValue(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getType() {
        return type;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}
