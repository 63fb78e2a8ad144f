package ch.sysatec.aislab.indexer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Calls a public method of an indexer by name, so that the indexers that share a method set run
 * one test. An int argument picks the int overload, a Long the long one.
 */
class Calls {

	static String ask(Object indexer, String name, Object... args) throws Exception {
		for (Method method : indexer.getClass().getMethods()) {
			if (method.getName().equals(name) && fits(method.getParameterTypes(), args))
				return text(method.invoke(indexer, args));
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * A wrapper's values, sorted, as "[a, b]"; a point or string as itself.
	 */
	static String text(Object answer) {
		if (answer instanceof IteratorWrapper || answer instanceof IteratorWrapperString) {
			List<String> values = new ArrayList<String>();
			if (answer instanceof IteratorWrapper)
				for (IteratorWrapper it = (IteratorWrapper) answer; it.hasNext();)
					values.add(it.next().toString());
			else
				for (IteratorWrapperString it = (IteratorWrapperString) answer; it.hasNext();)
					values.add(it.next());
			Collections.sort(values);
			return values.toString();
		}
		return answer == null ? null : answer.toString();
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length)
			return false;
		for (int i = 0; i < types.length; i++) {
			Class<?> type = types[i] == int.class ? Integer.class
					: types[i] == long.class ? Long.class : types[i] == boolean.class ? Boolean.class : types[i];
			if (!type.isInstance(args[i]))
				return false;
		}
		return true;
	}
}
