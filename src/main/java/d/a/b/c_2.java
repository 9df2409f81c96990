package d.a.b;

import a.ab;
import a.ad;

import d.e;
import d.m;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Picks scalar converters by exact type; a null return means this class offers nothing for that
 * type.
 */
public final class c_2 extends e.a_2 {
  public static c_2 create() {
    return new c_2();
  }

  private c_2() {
  }

  @Override
  public e<ad, ?> a(Type type, Annotation[] annotations,
      m retrofit) {
    // Matching is by Class identity, so both primitive and boxed forms are listed, and
    // parameterized or other types never match.
    if (type == String.class) {
      return app.scalars.StringResponseBodyConverter.INSTANCE;
    } else if (type == Boolean.class || type == boolean.class) {
      return app.scalars.BooleanResponseBodyConverter.INSTANCE;
    } else if (type == Byte.class || type == byte.class) {
      return app.scalars.ByteResponseBodyConverter.INSTANCE;
    } else if (type == Character.class || type == char.class) {
      return app.scalars.CharacterResponseBodyConverter.INSTANCE;
    } else if (type == Double.class || type == double.class) {
      return app.scalars.DoubleResponseBodyConverter.INSTANCE;
    } else if (type == Float.class || type == float.class) {
      return app.scalars.FloatResponseBodyConverter.INSTANCE;
    } else if (type == Integer.class || type == int.class) {
      return app.scalars.IntegerResponseBodyConverter.INSTANCE;
    } else if (type == Long.class || type == long.class) {
      return app.scalars.LongResponseBodyConverter.INSTANCE;
    } else if (type == Short.class || type == short.class) {
      return app.scalars.ShortResponseBodyConverter.INSTANCE;
    }
    return null; // Not a primitive type.
  }

  @Override
  public e<?, ab> a(Type type,
      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, m retrofit) {
    // Every listed type, String included, shares the single a_2 request converter, which writes
    // the String.valueOf text.
    if (type == String.class
        || type == boolean.class
        || type == Boolean.class
        || type == byte.class
        || type == Byte.class
        || type == char.class
        || type == Character.class
        || type == double.class
        || type == Double.class
        || type == float.class
        || type == Float.class
        || type == int.class
        || type == Integer.class
        || type == long.class
        || type == Long.class
        || type == short.class
        || type == Short.class) {
      return a_2.INSTANCE;
    }
    return null; // Not a primitive type.
  }
}
