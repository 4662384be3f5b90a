// Stand-in for com.umeng.update.UpdateResponse (Umeng update SDK), which no registry serves. The app
// reads nothing from it; the stand-in update check never finds a newer version, so none is made.
package com.umeng.update;

public class UpdateResponse {
}
