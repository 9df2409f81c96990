package d.a.b;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Picks scalar converters by exact type; a null return means this class offers nothing for that
 * type.
 */
public final class c_2 extends Converter.Factory {
  public static c_2 create() {
    return new c_2();
  }

  private c_2() {
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
      Retrofit retrofit) {
    // Matching is by Class identity, so both primitive and boxed forms are listed, and
    // parameterized or other types never match.
    if (type == String.class) {
      return b_2.StringResponseBodyConverter.INSTANCE;
    } else if (type == Boolean.class || type == boolean.class) {
      return b_2.BooleanResponseBodyConverter.INSTANCE;
    } else if (type == Byte.class || type == byte.class) {
      return b_2.ByteResponseBodyConverter.INSTANCE;
    } else if (type == Character.class || type == char.class) {
      return b_2.CharacterResponseBodyConverter.INSTANCE;
    } else if (type == Double.class || type == double.class) {
      return b_2.DoubleResponseBodyConverter.INSTANCE;
    } else if (type == Float.class || type == float.class) {
      return b_2.FloatResponseBodyConverter.INSTANCE;
    } else if (type == Integer.class || type == int.class) {
      return b_2.IntegerResponseBodyConverter.INSTANCE;
    } else if (type == Long.class || type == long.class) {
      return b_2.LongResponseBodyConverter.INSTANCE;
    } else if (type == Short.class || type == short.class) {
      return b_2.ShortResponseBodyConverter.INSTANCE;
    }
    return null; // Not a primitive type.
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type,
      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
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
