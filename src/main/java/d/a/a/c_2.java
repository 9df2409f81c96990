package d.a.a;

import a.ad;

import com.google.a.k;
import com.google.a.t;

import d.e;

import java.io.IOException;

/**
 * Turns the input into a T with the given adapter, rejecting trailing content and closing the
 * input in every case.
 */
final class c_2<T> implements e<ad, T> {
  private final com.google.a.e gson;
  private final t<T> adapter;

  c_2(com.google.a.e gson, t<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public T a(ad value) throws IOException {
    com.google.a.d.a_2 jsonReader = gson.a(value.d());
    try {
      T result = adapter.b(jsonReader);
      // If anything is left after the first value, the whole conversion fails instead of quietly
      // ignoring the remainder.
      if (jsonReader.f() != com.google.a.d.b_2.END_DOCUMENT) {
        throw new k("JSON document was not fully consumed.");
      }
      return result;
    } finally {
      // Runs whether parsing returns or throws, so the input is closed on both paths.
      value.close();
    }
  }
}
