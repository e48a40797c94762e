/*
 * Hibernate boolean type stored in a CHAR column, writing TRUE ('1') for true and FALSE ('0') for
 * false; Role's hidden flag is mapped through it.
 */
package com.sysavio.neptune.realm.persist;

import org.hibernate.type.BooleanType;
import org.hibernate.type.descriptor.java.BooleanTypeDescriptor;
import org.hibernate.type.descriptor.sql.CharTypeDescriptor;

public class CharBooleanType extends BooleanType
{
    private static final long serialVersionUID = 1L;
    public static final char TRUE = '1';
    public static final char FALSE = '0';
    
    public CharBooleanType()
    {
        super( CharTypeDescriptor.INSTANCE, new BooleanTypeDescriptor( TRUE, FALSE ) );
    }
}
