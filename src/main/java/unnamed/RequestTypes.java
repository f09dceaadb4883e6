/*
 * Holds the plain-text request, type code 3, whose bundle reading and writing add nothing beyond
 * BaseRequest.
 */
package unnamed;

import android.os.Bundle;

/**
 * 用户在发送消息给微信或者从微信接收消息处理时抽象出以下几种对象
 */
public final class RequestTypes {

	public static class TextRequest extends BaseRequest {

		public TextRequest() {
		}

		public TextRequest(Bundle bundle) {
			readFromBundle(bundle);
		}

		public int getType() {
			return 3;
		}

		public void writeToBundle(Bundle bundle) {
			super.writeToBundle(bundle);

		}

		public void readFromBundle(Bundle bundle) {
			super.readFromBundle(bundle);

		}

		/**
		 * It has no fields of its own to validate, so it always passes.
		 */
		final boolean checkArgs() {
			return true;
		}
	}
}
