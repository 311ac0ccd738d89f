/*
 * Matcher that rejects every value, with one shared instance handed out by a shared factory for
 * any request or prefetch flag.
 */
package app.image.transition;

import request.Request;

public class NeverMatcher<R> implements Matcher<R> {
  /**
   * A single factory serves every type R; it only reaches instance when create is called, so the
   * order of these two fields does not matter.
   */
  private static final MatcherFactory<?> factory = new NeverMatcherFactory<>();

  static final NeverMatcher<?> instance = new NeverMatcher<>();

  @Override
  public boolean matches(R r, MatchContext context) {
    return false;
  }

  @SuppressWarnings("unchecked") // Factory is safe to use for any type since result is always false
  public static <R> MatcherFactory<R> getFactory() {
    return (MatcherFactory<R>) factory;
  }

  public static class NeverMatcherFactory<R> implements MatcherFactory<R> {
    @SuppressWarnings("unchecked")
    @Override
    public Matcher<R> create(Request key, boolean isPrefetch) {
      // The unchecked cast holds because matches ignores its argument and returns false.
      return (Matcher<R>) NeverMatcher.instance;
    }
  }
}
