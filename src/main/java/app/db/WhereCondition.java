package app.db;

import android.database.DatabaseUtils;

/**
 * One "column operator value" condition of a WHERE clause. build quotes the value as an SQL string
 * literal, so it cannot change the statement.
 */
public class WhereCondition {

    public enum Operator {
        EQUAL(" = ");

        private final String sql;

        Operator(String sql) {
            this.sql = sql;
        }
    }

    private final String column;
    private final Operator operator;
    private final String value;

    public WhereCondition(String column, Operator operator, String value) {
        this.column = column;
        this.operator = operator;
        this.value = value;
    }

    public String build() {
        return column + operator.sql + DatabaseUtils.sqlEscapeString(value);
    }
}
