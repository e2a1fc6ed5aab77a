/*
 * Collects the parts of a query on one entity type. `and` and `expr` add terms to a `WhereBuilder`
 * that the first call creates, so every term is joined by AND. `orderBy`, `limit` and `offset`
 * keep the rest, and the getters hand each piece back for building the SQL.
 */
package com.ixnezo.xutils.sqlite;

/** A query on an entity's table: conditions, order, limit and offset. */
public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;
	private String orderBy;
	private int limit = -1;
	private int offset;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector expr(String column, String op, Object value) {
		return and(column, op, value);
	}

	public Selector and(String column, String op, Object value) {
		if (where == null) {
			where = WhereBuilder.b(column, op, value);
		} else {
			where.and(column, op, value);
		}
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy = "\"" + column + "\"" + (desc ? " DESC" : " ASC");
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Selector offset(int offset) {
		this.offset = offset;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhere() {
		return where;
	}

	public String getOrderBy() {
		return orderBy;
	}

	/** "LIMIT n OFFSET m" for SQLite, null when neither is set. */
	public String getLimit() {
		// Gives the count, with " OFFSET m" only when the offset is positive. Limit 10 with offset
		// 20 gives "10 OFFSET 20". An unset limit with offset 5 gives "-1 OFFSET 5", which SQLite
		// reads as no upper bound.
		if (limit < 0 && offset <= 0) {
			return null;
		}
		return limit + (offset > 0 ? " OFFSET " + offset : "");
	}
}
