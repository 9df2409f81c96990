package d.a.b;

import a.ab;
import a.v;

import d.e;

import java.io.IOException;

final class a_2<T> implements e<T, ab> {
  static final a_2<Object> INSTANCE = new a_2<>();

  private static final v MEDIA_TYPE = v.a("text/plain; charset=UTF-8");

  private a_2() {
  }

  @Override
  public ab a(T value) throws IOException {
    return convert(value);
  }

  public ab convert(T value) throws IOException {
    // String.valueOf turns a null value into the text "null", and that text is sent as is.
    return ab.a(MEDIA_TYPE, String.valueOf(value));
  }
}
