package unnamed;

/**
 * How a component of the order form is shown: a business block (BIZ), a table, a toggle, a
 * single or multiple choice, an input, a label or tips. SYNTHETIC marks the components that the
 * form builds itself by merging others.
 */
public enum ComponentType {
	BIZ, SYNTHETIC, TABLE, TOGGLE, MULTISELECT, SELECT, INPUT, LABEL, TIPS
}
