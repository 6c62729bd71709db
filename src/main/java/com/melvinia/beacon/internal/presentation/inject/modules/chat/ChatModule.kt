/*
 * Builds the chat's graph. Singles make one instance each of its preferences store, its database
 * and the accessors taken from it. They do the same for the event repository, the sync service and
 * the notification managers. The factories hand off building to named factory objects and pass on
 * the Koin scope and the parameters given at injection. A caller that needs parameters must
 * therefore supply them when it injects.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import android.content.Context
import app.beacon.home.IdentifyCustomerUseCase
import app.chat.ChatMessageSender
import app.chat.ChatStateViewModel
import app.notification.MessagingNotificationHelper
import app.push.ChatPushHandler
import app.push.ConversationPushHandler
import app.push.PushMessageRouter
import app.pushregistration.PushRegistrationRepository
import chat.sync.ChatDatastore
import chat.sync.ChatEventMapper
import chat.sync.ChatEventRepository
import chat.sync.ChatIdGenerator
import chat.sync.ChatRepository
import chat.sync.ChatTimeSource
import chat.sync.UuidIdGenerator
import com.melvinia.beacon.internal.data.local.db.ChatDatabase
import com.melvinia.beacon.internal.data.realtime.ChatEventSynchronizerService
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.melvinia.beacon.internal.presentation.inject.modules.ChatPreferencesStoreFactory
import download.ChatRetryPolicy
import notification.android.AndroidNotifications
import notification.dispatch.ChatNotificationManager
import notification.dispatch.ConversationNotificationManager
import org.koin.dsl.module
import pushnotification.NotificationFactory
import pushnotification.PushRegistrar
import usecase.ChatAgentReplyPushUseCase
import usecase.ChatEndedPushUseCase
import usecase.InactivityPushUseCase

/**
 * The live chat: its store, its state, its sync with the server, and the factories its screen is
 * built from; and the notifications of chats and conversations, with the router of their pushes.
 */
internal val chat = module {
    // A different preferences file from the general datastore's, so chat keys stay apart from its
    // keys.
    single { ChatDatastore(get<Context>().getSharedPreferences("com.melvinia.beacon.chat", Context.MODE_PRIVATE)) }
    // Built once; the four accessor singles below all come from this one database.
    single { ChatDatabase.build(get()) }
    single { get<ChatDatabase>().chatEventDao() }
    single { get<ChatDatabase>().attachmentDao() }
    single { get<ChatDatabase>().unfurledMediaDao() }
    // Takes the author accessor straight from the database; that accessor has no binding of its
    // own.
    single { ChatTimeSource(get<ChatDatabase>().authorDao()) }
    // Bound under the ChatIdGenerator interface, so a lookup must ask for that type.
    single<ChatIdGenerator> { UuidIdGenerator() }
    single { ChatStateViewModel(get()) }
    single { ChatRepository(get()) }
    single { ChatEventMapper() }
    // Seven arguments, resolved by type when this single is first asked for.
    single { ChatEventRepository(get(), get(), get(), get(), get(), get(), get()) }
    single { ChatErrorHandler() }
    single { ChatEventSynchronizerService(get(), get(), get(), get(), get()) }
    single { ChatMessageSender(get(), get(), get()) }
    single { ChatRetryPolicy(get(), get()) }
    // Bound under PushRegistrar; the screens module makes its own instances inline instead of
    // using this one.
    single<PushRegistrar> { PushRegistrationRepository(get(), get()) }
    single { IdentifyCustomerUseCase(get(), get()) }
    single { AndroidNotifications(get()) }
    single { MessagingNotificationHelper(get(), get(), get(), get()) }
    // Both notification managers receive the same MessagingNotificationHelper single.
    single { ChatNotificationManager(get(), get(), get<MessagingNotificationHelper>(), get(), get()) }
    single { ConversationNotificationManager(get(), get<MessagingNotificationHelper>(), get(), get()) }
    // The router's two handlers, and the push use cases inside them, are built once here and held
    // only by the router.
    single {
        PushMessageRouter(
            ConversationPushHandler(get()),
            ChatPushHandler(NotificationFactory(), ChatAgentReplyPushUseCase(get()), InactivityPushUseCase(get()), ChatEndedPushUseCase(get()))
        )
    }
    // Each factory forwards the scope and the injection parameters to its factory object, which
    // builds a new instance on every request.
    factory { AssignedAgentUpdaterFactory.invoke(this, it) }
    factory { ChatAgentAvailabilityUseCaseFactory.invoke(this, it) }
    factory { ChatAttachmentRepositoryFactory.invoke(this, it) }
    factory { ChatAttachmentUploaderFactory.invoke(this, it) }
    factory { ChatCacheRepositoryFactory.invoke(this, it) }
    factory { ChatCompositeRepositoryFactory.invoke(this, it) }
    factory { ChatEventHandlerFactory.invoke(this, it) }
    factory { ChatFetchUseCaseFactory.invoke(this, it) }
    factory { ChatLocalRepositoryFactory.invoke(this, it) }
    factory { ChatPresenceRepositoryFactory.invoke(this, it) }
    factory { ChatReadStateRepositoryFactory.invoke(this, it) }
    factory { ChatSendUseCaseFactory.invoke(this, it) }
    factory { ChatStarterFactory.invoke(this, it) }
    factory { ChatSyncMessageSenderFactory.invoke(this, it) }
    factory { ChatSyncRepositoryFactory.invoke(this, it) }
    factory { SaveLineItemUseCaseFactory.invoke(this, it) }
    factory { UserEndsChatUseCaseFactory.invoke(this, it) }
    factory { ChatPreferencesStoreFactory.invoke(this, it) }
    factory { ChatViewModelFactory.invoke(this, it) }
}
