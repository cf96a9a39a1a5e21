/*
 * Supplies a varchar JDBC type that puts an explicit cast around every value it writes into SQL.
 */
package com.torletor.media.infrastructure.persistence.entity;

import org.hibernate.dialect.Dialect;
import org.hibernate.sql.ast.spi.SqlAppender;
import org.hibernate.type.descriptor.jdbc.VarcharJdbcType;

/**
 * A varchar column whose query parameters are sent typed as varchar. The JDBC URL sends strings
 * untyped (stringtype=unspecified), and PostgreSQL then can't type a parameter that a query only
 * tests with IS NULL, as the hierarchy search does.
 */
public class TypedVarcharJdbcType extends VarcharJdbcType {

    @Override
    public void appendWriteExpression(String writeExpression, SqlAppender appender, Dialect dialect) {
        // For a bound parameter the write expression is the ? placeholder, so it reaches
        // PostgreSQL as cast(? as varchar). The parameter then has a type even when only IS NULL
        // uses it.
        appender.append("cast(");
        appender.append(writeExpression);
        appender.append(" as varchar)");
    }
}
