package com.melvinia.beacon.internal.core.model

/**
 * Special user attributes after checking: too long values cut, an invalid avatar URL dropped.
 */
class SpecialUserAttributesCheckResult(company: String?, jobTitle: String?, avatarUrl: String?) {
    val validCompany = company
    val validJobTitle = jobTitle
    val validAvatarURL = avatarUrl
}
