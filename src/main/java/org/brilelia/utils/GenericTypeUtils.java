/*
 * Resolves the concrete class bound to a named type parameter of a generic superclass or
 * interface, by walking from a class up to the declaration that supplies the type argument.
 * findGenericType1 picks the interface path or the superclass path, and both hand the matching
 * generic declaration to findTypeParam. findTypeParam maps the parameter name to its position and
 * reads the actual argument there. If that argument is itself a type variable of an intermediate
 * class, it restarts the search from the original class for that variable. getTypeVariableType
 * instead reads the declared bound of a type parameter on a class itself.
 */
package org.brilelia.utils;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * 基于JAVA SDK的泛型方法.
 */
public class GenericTypeUtils {

    /**
     * Only the interfaces declared directly on aNowClass are examined, so an interface reached
     * through a superclass or another interface yields null. For example, class Foo implements
     * Handler<String> matches Handler and returns String.class.
     */
    private static Class<?> getInterfaceGenericType(Class<?> aThisClass, Class<?> aNowClass, Class<?> parameterizedSuperclass, String typeParamName) {
        // 此类直接实现此接口,不存在父类的情况
        Class<?> currentClass = aNowClass;
        for (Class<?> fItem : aNowClass.getInterfaces()) {
            if (fItem == parameterizedSuperclass) {
                // fItem is the generic interface, whose own type parameters give the index, while
                // the generic interface declarations of currentClass supply the actual arguments.
                return findTypeParam(aThisClass, fItem, currentClass.getGenericInterfaces(), parameterizedSuperclass, typeParamName);
            }
        }
        return null;
    }

    private static Class<?> getClassGenericType(Class<?> aThisClass, Class<?> aNowClass, Class<?> parameterizedSuperclass, String typeParamName) {
        // Walks up the superclass chain until it finds the class whose direct parent is
        // parameterizedSuperclass; if no class in the chain extends it, the loop ends at null and
        // null is returned.
        for (Class<?> currentClass = aNowClass; currentClass != null; currentClass = currentClass.getSuperclass()) {
            // 找到直接继承泛型父类的类,从其带泛型的父类声明中取实际类型
            if (currentClass.getSuperclass() == parameterizedSuperclass) {
                // For class Foo extends Base<String> and name "T", this passes Base and
                // Base<String>, giving String.class.
                return findTypeParam(aThisClass, parameterizedSuperclass, currentClass.getGenericSuperclass(), parameterizedSuperclass, typeParamName);
            }
        }
        return null;
    }

    /**
     * Returns the class bound to typeParamName in genericSuperType, where aNowClass is the class
     * or interface that declares that parameter. A raw supertype or a method-level type variable
     * gives Object.class, and an argument kind not handled below gives null.
     */
    private static Class<?> findTypeParam(Class<?> aThisClass, Class<?> aNowClass, Type genericSuperType, Class<?> parameterizedSuperclass, String typeParamName) {
        int typeParamIndex = -1;
        // 取得泛型定义类(aNowClass)的泛型参数列表
        TypeVariable<?>[] typeParams = aNowClass.getTypeParameters();
        for (int i = 0; i < typeParams.length; i++) {
            if (typeParamName.equals(typeParams[i].getName())) {
                typeParamIndex = i;
                break;
            }
        }
        if (typeParamIndex < 0) {
            // A name that aNowClass does not declare is a caller error, so it fails fast rather
            // than returning a guess.
            throw new IllegalStateException("unknown type parameter '" + typeParamName + "': " + aNowClass);
        }
        if (!(genericSuperType instanceof ParameterizedType)) {
            // A raw extends or implements clause carries no arguments, so Object.class stands for
            // the erased type.
            return Object.class;
        }

        // 取得带泛型的父类声明中的实际类型参数
        Type[] actualTypeParams = ((ParameterizedType) genericSuperType).getActualTypeArguments();
        Type actualTypeParam = actualTypeParams[typeParamIndex];
        if (actualTypeParam instanceof ParameterizedType) {
            // A parameterized argument such as List<String> is reduced to its raw class List.
            actualTypeParam = ((ParameterizedType) actualTypeParam).getRawType();
        }
        if (actualTypeParam instanceof Class) {
            return (Class<?>) actualTypeParam;
        }
        if (actualTypeParam instanceof GenericArrayType) {
            // 取得泛型数组的元素类型
            Type componentType = ((GenericArrayType) actualTypeParam).getGenericComponentType();
            if (componentType instanceof ParameterizedType) {
                componentType = ((ParameterizedType) componentType).getRawType();
            }
            if (componentType instanceof Class) {
                // 数组类型
                return Array.newInstance((Class<?>) componentType, 0).getClass();
            }
        }
        if (actualTypeParam instanceof TypeVariable) {
            TypeVariable<?> v = (TypeVariable<?>) actualTypeParam;
            if (!(v.getGenericDeclaration() instanceof Class)) {
                return Object.class;
            }
            // The argument is a type variable of an intermediate class, so the search switches to
            // that class and variable name. For Leaf extends Mid<Integer> and Mid<X> extends
            // Base<X>, T on Base maps to X on Mid, and the restart finds Integer.
            parameterizedSuperclass = (Class<?>) v.getGenericDeclaration();
            typeParamName = v.getName();
            if (parameterizedSuperclass.isAssignableFrom(aThisClass)) {
                // The restart begins again at aThisClass, not at the current position, so the
                // whole chain below the intermediate declaration is searched for its argument.
                return findGenericType1(aThisClass, aThisClass, parameterizedSuperclass, typeParamName);
            }
            return Object.class;
        }
        return null;
    }

    private static Class<?> findTypeParam(Class<?> aThisClass, Class<?> aNowClass, Type[] aTypes, Class<?> parameterizedSuperclass, String typeParamName) {
        for (Type fItemType : aTypes) {
            // 非泛型接口不可能是要查找的泛型接口
            if (!(fItemType instanceof ParameterizedType)) {
                continue;
            }
            ParameterizedType fType = (ParameterizedType) fItemType;
            if (fType.getRawType() == parameterizedSuperclass) {
                return findTypeParam(aThisClass, aNowClass, fItemType, parameterizedSuperclass, typeParamName);
            }
        }
        return null;
    }

    public static Class<?> findGenericType(Object object, Class<?> parameterizedSuperclass, String typeParamName) {
        // Uses the runtime class of object, which must be non-null.
        return findGenericType1(object.getClass(), object.getClass(), parameterizedSuperclass, typeParamName);
    }

    public static Class<?> findGenericType(Class<?> aClass, Class<?> parameterizedSuperclass, String typeParamName) {
        return findGenericType1(aClass, aClass, parameterizedSuperclass, typeParamName);
    }

    /**
     * 递归查找接口的实现,及递归处理.
     *
     * @param aThisClass            当前实例的类
     * @param aNowClass             正在查找的类
     * @param parameterizedSuperclass 如果是接口则为接口的Class,如果是父类则为父类的Class
     * @param typeParamName           泛型参数名称
     */
    public final static Class<?> findGenericType1(Class<?> aThisClass, Class<?> aNowClass, Class<?> parameterizedSuperclass, String typeParamName) {
        // Interfaces and superclasses need different lookups, because their arguments come from
        // getGenericInterfaces and getGenericSuperclass respectively.
        if (parameterizedSuperclass.isInterface()) {
            return getInterfaceGenericType(aThisClass, aNowClass, parameterizedSuperclass, typeParamName);
        } else {
            return getClassGenericType(aThisClass, aNowClass, parameterizedSuperclass, typeParamName);
        }
    }

    /**
     * Returns the first bound that is a plain Class, for example Number for T extends Number, or
     * Object for an unbounded T. It returns null when the TypeVariable is not the JDK's own
     * implementation class or no bound is a Class.
     */
    private static final Class<?> getPrvTypeVariableType(TypeVariable<?> aType) {
        if (!aType.getClass().getName().equals("sun.reflect.generics.reflectiveObjects.TypeVariableImpl")) {
            return null;
        }

        try {
            Type[] bounds = aType.getBounds();
            for (Type fFieldTypeItem : bounds) {
                if ((fFieldTypeItem != null) && (fFieldTypeItem instanceof Class<?>)) {
                    return (Class<?>) fFieldTypeItem;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 泛型类型为父类的直接变量类型.
     * <p>
     * aThisClass必须是aGClass类型,否则返回null.
     *
     * @param aThisClass  当前实例的参数类型
     * @param aGClass     具有泛型定义的类型.
     * @param aGTypeName  泛型类型的名称.
     */
    public final static Class<?> getTypeVariableType(Class<?> aThisClass, Class<?> aGClass, String aGTypeName) {
        // Only works on the declaring class itself; any other class, even a subclass, gets null.
        if (aThisClass == aGClass) {
            for (TypeVariable<?> fItem : aThisClass.getTypeParameters()) {
                if (fItem.getName().equals(aGTypeName) == true) {
                    return getPrvTypeVariableType(fItem);
                }
            }
            return null;
        } else {
            return null;
        }
    }

}
