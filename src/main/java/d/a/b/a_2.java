package d.a.b;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import retrofit2.Converter;

import java.io.IOException;

final class a_2<T> implements Converter<T, RequestBody> {
  static final a_2<Object> INSTANCE = new a_2<>();

  private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain; charset=UTF-8");

  private a_2() {
  }

  @Override
  public RequestBody convert(T value) throws IOException {
    // String.valueOf turns a null value into the text "null", and that text is sent as is.
    return RequestBody.create(MEDIA_TYPE, String.valueOf(value));
  }
}
