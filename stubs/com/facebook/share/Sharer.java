// Stand-in for the Facebook Android SDK's Sharer (SDK not reachable here): called members only.
package com.facebook.share;

public interface Sharer {

	final class Result {
		private final String postId;

		public Result(String postId) {
			this.postId = postId;
		}

		public String getPostId() {
			return postId;
		}
	}
}
