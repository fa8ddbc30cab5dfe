/*
 * Builds parenthesized, comma-separated value lists for SQL. getINStatement prefixes " IN " and
 * wraps each value in single quotes with embedded quotes doubled, while the one-argument
 * getClauseStatement inserts values raw.
 */
package com.obrono.intelli.utility;

import java.util.List;

public class SQLUtil {

    //region Public Methods
    public static String getINStatement(List<String> value) {
        // An empty list yields "" so callers can append the result unconditionally;
        // getClauseStatement itself needs at least one element.
        if (AppUtil.isListEmpty(value))
            return "";

        return " IN " + SQLUtil.getClauseStatement(value, true);
    }

    public static String getClauseStatement(List<String> value) {
        return getClauseStatement(value, false);
    }

    public static String getClauseStatement(List<String> value, boolean handleStrings) {
        StringBuilder statementBuilder = new StringBuilder("( ");

        // Stops one short so only the last value lacks a trailing separator; with quoting,
        // ["a","b"] becomes "( 'a' ,'b' )".
        for (int i = 0; i < value.size() - 1; i++) {
            String statement = value.get(i);
            if (handleStrings) {
                statementBuilder.append("'");
            }
            statementBuilder.append(handleStrings ? escapeQuotes(statement) : statement);
            if (handleStrings) {
                statementBuilder.append("'");
            }
            statementBuilder.append(" ,");
        }

        if (handleStrings) {
            statementBuilder.append("'");
        }
        // The last element is appended outside the loop; a one-element list ["x"] gives "( 'x' )".
        String lastStatement = value.get(value.size() - 1);
        statementBuilder.append(handleStrings ? escapeQuotes(lastStatement) : lastStatement);
        if (handleStrings) {
            statementBuilder.append("'");
        }

        statementBuilder.append(" )");

        return statementBuilder.toString();
    }
    //endregion

    // Doubles single quotes so a value can't break out of its SQL string literal
    private static String escapeQuotes(String statement) {
        // Example: O'Brien becomes O''Brien; a null value stays null.
        return statement == null ? null : statement.replace("'", "''");
    }
}
