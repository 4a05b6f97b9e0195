/*
 * Turns ints into an IntValue enum by calling the enum's static fromValue(int) through reflection.
 * The method is looked up once and then cached. A missing method or a failing call is thrown as an
 * AssertionError.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class EnumAdapter<E extends IntValue> extends EnumTypeAdapter<E> {

	public Method fromValueMethod;
	public final Class<E> enumClass;

	public EnumAdapter(Class<E> enumClass) {
		super(enumClass);
		this.enumClass = enumClass;
	}

	public final Method getFromValueMethod() {
		if (fromValueMethod != null) {
			return fromValueMethod;
		}
		try {
			fromValueMethod = enumClass.getMethod("fromValue", int.class);
		} catch (NoSuchMethodException e) {
			throw new AssertionError(e);
		}
		return fromValueMethod;
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hash depend only on the enum class, not on whether the method has been
		// cached.
		return (o instanceof EnumAdapter) && (((EnumAdapter) o).enumClass == this.enumClass);
	}

	@Override
	public int hashCode() {
		return enumClass.hashCode();
	}

	@Override
	public E parse(int value) {
		try {
			return (E) getFromValueMethod().invoke(null, value);
		} catch (IllegalAccessException | InvocationTargetException e) {
			throw new AssertionError(e);
		}
	}
}
