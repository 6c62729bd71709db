package app.data

import com.melvinia.beacon.internal.core.model.SdkVersion

/**
 * Tells when the SDK version stored on the device differs from the running one.
 */
internal class CreateChatUseCase {

  fun checkUpgrade(previousVersion: SdkVersion, currentVersion: SdkVersion, onUpgrade: () -> Unit) {
    if (previousVersion != currentVersion) {
      onUpgrade()
    }
  }

  companion object {
    val instance = CreateChatUseCase()
  }
}
