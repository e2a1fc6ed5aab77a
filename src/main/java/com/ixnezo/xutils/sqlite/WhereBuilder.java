/*
 * Builds a WHERE clause's text and its bound values side by side. Each `and` call adds one
 * quoted-column term ending in a ? placeholder and one string argument, so `getSql` and `getArgs`
 * keep the same order.
 */
package com.ixnezo.xutils.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A WHERE clause of "column op ?" terms joined by AND, with its values. */
public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().and(column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		sql.append('"').append(column).append("\" ").append(op).append(" ?");
		// Booleans bind as "1" or "0" and other values go through `String.valueOf`, so `b("age",
		// ">", 3).and("ok", "=", true)` binds "3" and "1", and a null binds as the text "null".
		args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
		return this;
	}

	public String getSql() {
		return sql.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
