package com.welvotia.database.util;

import java.util.Collection;

/**
 * Builds parenthesised lists for SQL IN clauses.
 */
public final class SQLStringUtil
{

    /**
     * Turns a collection into an output that can go into an SQL IN statement.
     *
     * Example:
     *
     * ArrayList<Integer> ids = new ArrayList<Integer>();
     * ids.add(1); ids.add(2); ids.add(3); ids.add(4);
     *
     * System.err.println(ids);
     * // prints:
     * // [1, 2, 3, 4]
     *
     * System.err.println(SQLStringUtil.CollectionToSQLInValues(ids));
     * // prints: (1,2,3,4)
     *
     * // where the list provided to an in statement like "select * from foo where id in (1,2,3,4);"
     *
     */
    public static <T> String CollectionToSQLInValues(Collection<T> values)
    {
        StringBuilder output = new StringBuilder("(");
        String delimiter = "";

        // An empty collection yields "()". Each value goes in through string concatenation, so
        // null becomes the text null.
        for (T value : values)
        {
            // The delimiter is empty for the first element, so there is no leading comma.
            output.append(delimiter + value);
            delimiter = ",";
        }
        output.append(")");

        return output.toString();
    }

    /**
     * Turns a collection of strings into quoted SQL literals for an IN statement, doubling single quotes.
     *
     * Example:
     *
     * ArrayList<String> ids = new ArrayList<String>();
     * ids.add("string1"); ids.add("string2"); ids.add("string3"); ids.add("string4");
     *
     * System.err.println(ids);
     * //prints
     * //[string1, string2, string3, string4]
     *
     * System.err.println(SQLStringUtil.CollectionToSQLInStringValues(ids));
     * // prints: ('string1','string2','string3','string4')
     *
     */
    public static String CollectionToSQLInStringValues(Collection<String> values)
    {
        StringBuilder output = new StringBuilder("(");
        String delimiter = "";

        for (String value : values)
        {
            // Every ' is doubled, e.g. O'Brien becomes 'O''Brien'. Elements must be non-null,
            // since replaceAll is called on each one.
            output.append(delimiter + "'"+ value.replaceAll("'", "''") + "'");
            delimiter = ",";
        }
        output.append(")");

        return output.toString();
    }

    /**
     * (?,?,?,?)
     *
     * Create correct number of in parameters, using ? for jdbc binding
     */
    public static <T> String CollectionToSQLInParameters(Collection<T> ids)
    {
        // ids must be non-null; only its size is used.
        return CollectionToSQLInParameters(ids.size());
    }

    /**
     * (?,?,?,?)
     *
     * Create correct number of in parameters, using ? for jdbc binding
     */
    public static <T> String CollectionToSQLInParameters(Integer count)
    {
        StringBuilder output = new StringBuilder("(");
        String delimiter = "";

        // A count of 0 or less yields "()", and a count of 3 yields (?,?,?). A null count throws
        // when it is unboxed.
        for (int i=0; i < count; i++)
        {
            output.append(delimiter + "?");
            delimiter = ",";
        }
        output.append(")");

        return output.toString();
    }
}
