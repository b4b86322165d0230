// Stand-in for the Facebook Android SDK's AppInviteContent (SDK not reachable here): called members
// only, and the getter the stand-in AppInviteDialog reads.
package com.facebook.share.model;

public final class AppInviteContent {

	private final String applinkUrl;

	private AppInviteContent(Builder builder) {
		applinkUrl = builder.applinkUrl;
	}

	public String getApplinkUrl() {
		return applinkUrl;
	}

	public static class Builder {
		private String applinkUrl;

		public Builder setApplinkUrl(String applinkUrl) {
			this.applinkUrl = applinkUrl;
			return this;
		}

		public AppInviteContent build() {
			return new AppInviteContent(this);
		}
	}
}
