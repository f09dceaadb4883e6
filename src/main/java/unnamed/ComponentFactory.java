package unnamed;

import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

/**
 * Makes the component of the order form that a component's JSON describes: its "tag" names the
 * business blocks (address, order, item, price, terms ...), and for the others its "type" names
 * the kind of control. A component of neither kind is a PlainComponent.
 */
public class ComponentFactory {

	public static TradeComponent create(JSONObject data) {
		switch (ComponentTag.fromTag(data.getString("tag"))) {
		case ADDRESS:
			return new AddressComponent(data);
		case ORDER_GROUP:
			return new OrderGroupComponent(data);
		case ORDER:
			return new ExtraComponent(data);
		case ORDER_INFO:
			return new ShopGroupComponent(data);
		case ORDER_PAY:
			return new OrderPayComponent(data);
		case ORDER_BOND:
			return new OrderBondComponent(data);
		case ITEM:
			return new CartItemComponent(data);
		case ITEM_INFO:
			return new ItemDetailComponent(data);
		case ITEM_PAY:
			return new ItemPayComponent(data);
		case QUANTITY:
			return new QuantityComponent(data);
		case INVALID_GROUP:
			return new InvalidGroupComponent(data);
		case TERMS:
			return new AgreementComponent(data);
		case REAL_PAY:
			return new RealPayComponent(data);
		case SUBMIT_ORDER:
			return new BlankComponent(data);
		default:
			break;
		}
		String type = data.getString("type");
		if (type == null) {
			return new PlainComponent(data);
		}
		switch (type.toUpperCase(Locale.US)) {
		case "TABLE":
			return new TableComponent(data);
		case "TOGGLE":
			return new ToggleComponent(data);
		case "MULTISELECT":
			return new MultiSelectComponent(data);
		case "SELECT":
			return new SelectComponent(data);
		case "INPUT":
			return new InputComponent(data);
		case "LABEL":
			return new LabelComponent(data);
		case "TIPS":
			return new TipsComponent(data);
		default:
			return new PlainComponent(data);
		}
	}
}
