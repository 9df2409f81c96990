package d.a.b;

import a.ad;

import d.e;

import java.io.IOException;

/**
 * Each nested converter reads the text from value.e() once, parses it with the matching valueOf,
 * and is shared as one stateless instance.
 */
final class b_2 {
    static final class ShortResponseBodyConverter implements e<ad, Short> {
        static final ShortResponseBodyConverter INSTANCE = new ShortResponseBodyConverter();

        @Override
        public Short a(ad value) throws IOException {
            // Out-of-range text such as "40000" throws NumberFormatException, as do non-numeric
            // text and surrounding whitespace.
            return Short.valueOf(value.e());
        }
    }

    static final class LongResponseBodyConverter implements e<ad, Long> {
        static final LongResponseBodyConverter INSTANCE = new LongResponseBodyConverter();

        @Override
        public Long a(ad value) throws IOException {
            return Long.valueOf(value.e());
        }
    }

    static final class IntegerResponseBodyConverter implements e<ad, Integer> {
        static final IntegerResponseBodyConverter INSTANCE = new IntegerResponseBodyConverter();

        @Override
        public Integer a(ad value) throws IOException {
            // As with Short, Long and Byte, a trailing newline or space makes parsing throw
            // NumberFormatException.
            return Integer.valueOf(value.e());
        }
    }

    static final class FloatResponseBodyConverter implements e<ad, Float> {
        static final FloatResponseBodyConverter INSTANCE = new FloatResponseBodyConverter();

        @Override
        public Float a(ad value) throws IOException {
            return Float.valueOf(value.e());
        }
    }

    static final class DoubleResponseBodyConverter implements e<ad, Double> {
        static final DoubleResponseBodyConverter INSTANCE = new DoubleResponseBodyConverter();

        @Override
        public Double a(ad value) throws IOException {
            // Unlike the integer parsers, Double.valueOf and Float.valueOf ignore leading and
            // trailing whitespace.
            return Double.valueOf(value.e());
        }
    }

    static final class CharacterResponseBodyConverter implements e<ad, Character> {
        static final CharacterResponseBodyConverter INSTANCE = new CharacterResponseBodyConverter();

        @Override
        public Character a(ad value) throws IOException {
            String body = value.e();
            // Empty text and text of two or more chars are rejected rather than truncated to the
            // first char.
            if (body.length() != 1) {
                throw new IOException("Expected body of length 1 for Character conversion but was " + body.length());
            }
            return body.charAt(0);
        }
    }

    static final class ByteResponseBodyConverter implements e<ad, Byte> {
        static final ByteResponseBodyConverter INSTANCE = new ByteResponseBodyConverter();

        @Override
        public Byte a(ad value) throws IOException {
            return Byte.valueOf(value.e());
        }
    }

    static final class BooleanResponseBodyConverter implements e<ad, Boolean> {
        static final BooleanResponseBodyConverter INSTANCE = new BooleanResponseBodyConverter();

        @Override
        public Boolean a(ad value) throws IOException {
            // Never throws on content: anything other than "true" in any letter case gives false,
            // including empty text.
            return Boolean.valueOf(value.e());
        }
    }

    static final class StringResponseBodyConverter implements e<ad, String> {
        static final StringResponseBodyConverter INSTANCE = new StringResponseBodyConverter();

        @Override
        public String a(ad value) throws IOException {
            return value.e();
        }
    }
}
