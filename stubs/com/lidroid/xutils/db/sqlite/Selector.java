// Stand-in for xUtils 2.x Selector (not served here): a query on one class's table with an
// optional single comparison, e.g. from(IncidentVo.class).where("incident_id", " = ", 5).
package com.lidroid.xutils.db.sqlite;

import java.util.Arrays;
import java.util.List;

public class Selector {
	/**
	 * Allows one plain comparison only; the library's where also takes in, like and between, and
	 * chains further conditions with and/or.
	 */
	private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=");

	private final Class<?> entityType;
	private String column;
	private String op;
	private Object value;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** column 为字段名，op 为比较符（两边空格会被去掉），value 以参数形式传入 */
	public Selector where(String column, String op, Object value) {
		String o = op.trim();
		if (!OPERATORS.contains(o)) {
			throw new IllegalArgumentException("unsupported operator: " + op);
		}
		this.column = column;
		this.op = o;
		this.value = value;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public String getColumn() {
		return column;
	}

	public String getOp() {
		return op;
	}

	public Object getValue() {
		return value;
	}
}
