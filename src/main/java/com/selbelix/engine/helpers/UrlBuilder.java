/*
 * Builds request URLs in a fluent style. create parses a base URL and adds a version parameter,
 * each other method appends a path segment or query parameter and returns the builder, and build
 * renders the string. Parameters appear in call order.
 */
package com.selbelix.engine.helpers;

import android.net.Uri;

public class UrlBuilder {
  private UrlBuilder() {
  }

  public static UrlBuilder create(String baseUrl, String version) {
    UrlBuilder b = new UrlBuilder();
    b.builder = Uri.parse(baseUrl).buildUpon();
    b.builder.appendQueryParameter("version", version);
    return b;
  }

  public UrlBuilder addDeviceType() {
    builder.appendQueryParameter("device-type", "android");
    return this;
  }

  public UrlBuilder maxResults(int limit) {
    // A zero or negative limit adds nothing.
    if (limit > 0) builder.appendQueryParameter("max-results", String.valueOf(limit));
    return this;
  }

  public UrlBuilder query(String query) {
    // A null argument adds nothing here. The same holds in the other optional setters, except
    // engineVersion, which always appends.
    if (query != null) builder.appendQueryParameter("query", query);
    return this;
  }

  public UrlBuilder appendPaths(String... paths) {
    for (String p : paths)
      if (p != null) builder.appendPath(p);
    return this;
  }

  public UrlBuilder appInstanceId(String instanceId) {
    if (instanceId != null) builder.appendQueryParameter("app-instance-id", instanceId);
    return this;
  }

  public String build() {
    return builder.build().toString();
  }

  public UrlBuilder appInstallationId(String id) {
    if (id != null) builder.appendQueryParameter("app-installation-id", id);
    return this;
  }

  public UrlBuilder appServiceType(String srvType) {
    if (srvType != null) builder.appendQueryParameter("app-service-type", srvType);
    return this;
  }

  public UrlBuilder engineVersion(String v) {
    builder.appendQueryParameter("engineVersion", v);
    return this;
  }

  public UrlBuilder fingerprintServiceType(String srvType) {
    if (srvType != null)
      builder.appendQueryParameter("fingerprint-app-service-type", srvType);
    return this;
  }

  public UrlBuilder queryParams(String params) {
    if (params != null) {
      // Splits on & and then on =. For example, "a=1&b" adds a=1 and b with an empty value.
      for (String kv : params.split("&")) {
        String[] split = kv.split("=");
        builder.appendQueryParameter(split[0], split.length > 1 ? split[1] : "");
      }
    }
    return this;
  }

  /**
   * This field is set only by create. The private constructor makes create the only way to obtain
   * a builder.
   */
  private Uri.Builder builder;
}
