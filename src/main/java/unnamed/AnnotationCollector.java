/*
 * Collects metadata for every member of a class, its superclasses and its interfaces that carries
 * a given annotation, and caches the result per class and annotation type. Subclasses supply the
 * members to scan and turn each matching member into metadata. collectAnnotated recurses up the
 * hierarchy and stops when getSuperclass yields null.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class AnnotationCollector<T extends AccessibleObject, M> {

	public final ConcurrentMap<Class, ConcurrentMap<Class<? extends Annotation>, Collection<M>>>
			cache = new ConcurrentHashMap<>();

	public Collection<M> collectAnnotated(Class clazz, Class<? extends Annotation>
			annotationType) {

		if (clazz == null) {
			return Collections.emptyList();
		}

		Collection<M> cached = getCached(clazz, annotationType);

		if (cached != null) {
			return cached;
		}

		if ((cached = getCached(clazz, annotationType)) != null) {
			return cached;
		}

		final Set<M> ret = new LinkedHashSet<>();

		// Own members come first, then the superclass's, then each interface's; the LinkedHashSet
		// keeps that order and drops metadata already added.
		for (T m : getMembers(clazz)) {

			if (m.isAnnotationPresent(annotationType)) {
				// Access checks are turned off before the member is wrapped.
				m.setAccessible(true);
				ret.add(createMetadata(m));
			}
		}

		final Class superclass = clazz.getSuperclass();

		ret.addAll(collectAnnotated(superclass, annotationType));

		for (final Class i : clazz.getInterfaces()) {
			ret.addAll(collectAnnotated(i, annotationType));
		}

		// putIfAbsent keeps an inner map that another thread may already have created, so the get
		// below finds a map to put into.
		cache.putIfAbsent(clazz, new ConcurrentHashMap<Class<? extends Annotation>,
				Collection<M>>());

		cache.get(clazz).put(annotationType, ret);

		return ret;
	}

	public final Collection<M> getCached(final Class clazz, final Class<? extends Annotation>
			annotationType) {

		Collection<M> retVal = null;

		final ConcurrentMap<Class<? extends Annotation>, Collection<M>> cachedByAnn = cache.get
				(clazz);

		if (cachedByAnn != null) {
			retVal = cachedByAnn.get(annotationType);
		}

		return retVal;
	}

	public abstract T[] getMembers(final Class clazz);

	public abstract M createMetadata(T member);
}
