package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * Text input of the order form (for example the memo): "title" is its label, "value" the text
 * entered so far, and "required" marks an input that must not stay empty.
 */
public class InputComponent extends TradeComponent {

    public InputComponent(JSONObject data) {
        super(data);
    }

    public String getTitle() {
        return fields.getString("title");
    }

    /** The entered text; null while nothing was entered. */
    public String getContent() {
        return fields.getString("value");
    }

    public void setValue(String value) {
        fields.put("value", value);
    }

    /** A required input with no text is invalid, with its title as the message. */
    public ValidationResult validate() {
        ValidationResult result = new ValidationResult();
        String content = getContent();
        boolean empty = content == null || content.trim().length() == 0;
        result.setValid(!(fields.getBooleanValue("required") && empty));
        if (!result.isValid()) {
            result.setErrorMsg(getTitle());
        }
        return result;
    }
}
