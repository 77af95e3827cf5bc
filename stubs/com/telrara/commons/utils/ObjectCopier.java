// Stand-in for the maker's library: written from its callers in this project.
package com.telrara.commons.utils;

import java.lang.reflect.InvocationTargetException;

import org.springframework.beans.BeanUtils;

/**
 * Copies bean properties from a source object into a new instance of a target class.
 */
public class ObjectCopier<S, T> {
	/**
	 * Creates a T through its no-argument constructor and passes each getter value of the source
	 * to T's setter of the same property name and a compatible type.
	 */
	public T copyGetterToSetter(S source, Class<T> targetClass)
			throws InstantiationException, IllegalAccessException, InvocationTargetException {
		T target = targetClass.newInstance();
		BeanUtils.copyProperties(source, target);
		return target;
	}
}
