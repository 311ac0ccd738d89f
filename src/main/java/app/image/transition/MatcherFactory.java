/*
 * Builds a Matcher for a request, told whether the load is a prefetch.
 */
package app.image.transition;

import request.Request;

public interface MatcherFactory<R> {
  Matcher<R> create(Request request, boolean isPrefetch);
}
