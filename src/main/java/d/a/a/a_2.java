package d.a.a;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Converter factory that reads response bodies as JSON with Gson, through c_2.
 */
public final class a_2 extends Converter.Factory {
  public static a_2 create() {
    return new a_2(new Gson());
  }

  private final Gson gson;

  private a_2(Gson gson) {
    this.gson = gson;
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
      Retrofit retrofit) {
    return new c_2<>(gson, gson.getAdapter(TypeToken.get(type)));
  }
}
