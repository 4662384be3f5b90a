/*
 * Holds the two trailing bytes of a frame, a check code and the end marker.
 */
package com.solmeza.common;

public class BCPEnd {
		public byte checkcode;
		public byte packageEnd;
		
		public byte getCheckcode() {
			return checkcode;
		}
		public void setCheckcode(byte checkcode) {
			this.checkcode = checkcode;
		}
		public byte getPackageEnd() {
			return packageEnd;
		}
		public void setPackageEnd(byte packageEnd) {
			this.packageEnd = packageEnd;
		}
}
