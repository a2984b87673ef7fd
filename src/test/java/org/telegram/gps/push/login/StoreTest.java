/*
 * Runs the message and profile data sources against Robolectric's SQLite, opening each source in
 * the test that uses it. The tests check that inserts, reads, updates and deletes work in
 * sequence, and that paging and the current-user lookup follow the rows that are stored.
 */
package org.telegram.gps.push.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The message and profile stores, through their public calls in any order. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void messagesKeptInAnyOrderOfCalls() {
        MessageDataSource messages = new MessageDataSource(RuntimeEnvironment.getApplication());
        messages.open();
        messages.Insert(message("first"));
        // CreateMessage returns the message with its new id, which getMessage then looks up.
        Message second = messages.CreateMessage(message("second"));
        assertEquals("second", messages.getMessage(second.getId()).getBody());

        second.setBody("seen");
        second.setRead(true);
        messages.Update(second);
        Message stored = messages.getMessage(second.getId());
        assertEquals("seen", stored.getBody());
        assertTrue(stored.isRead());
        // Once "second" is marked read, this count is 1, leaving only "first".
        assertEquals(1, messages.getTotalUnallocatedMessages());

        messages.Delete(second);
        assertEquals("first", messages.getAllMyMessages().get(0).getBody());
        for (int i = 1; i < 25; i++) {
            messages.Insert(message("message " + i));
        }
        assertEquals(25, messages.getAllMyMessages().size());
        // 25 rows in all and pages of 20 from an offset: offset 0 gives 20 rows and offset 20
        // gives the remaining 5.
        assertEquals(20, messages.getAllMyMessages(0).size());
        assertEquals(5, messages.getAllMyMessages(20).size());
    }

    @Test
    public void profilesKeptAndUserFound() {
        ProfileDataSource profiles = new ProfileDataSource(RuntimeEnvironment.getApplication());
        profiles.open();
        Profile profile = new Profile(0);
        profile.SetUID("uid-1");
        profile.SetName("Ann");
        profile.SetSetupStage(1);
        profiles.Insert(profile);

        // The stored copy is read back rather than reusing the local object, so Update and Delete
        // act on the row as the table holds it.
        Profile stored = profiles.GetAllProfiles().get(0);
        stored.SetName("Anna");
        profiles.Update(stored);
        assertEquals("Anna", profiles.GetAllProfiles().get(0).GetName());
        // getUser(null) gives the UID of the stored profile, and gives null once no profile is
        // left.
        assertEquals("uid-1", profiles.getUser(null));

        profiles.Delete(stored);
        assertTrue(profiles.GetAllProfiles().isEmpty());
        assertNull(profiles.getUser(null));
    }

    private static Message message(String body) {
        Message message = new Message();
        message.setBody(body);
        message.setDateCreated(new Date());
        return message;
    }
}
