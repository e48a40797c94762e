/*
 * Drives alarms end to end. The test sets the alarms the workflow server will answer, calls the
 * Aggregator's poll so that answer becomes the action items, then checks the portal in a browser.
 * One test picks a recovery command on a row and runs it with Fix All, expecting the workflow
 * server to record the command. The other builds a user with a task role in the database and reads
 * the header's counts. The workflow server and the polled action items are shared, so every test
 * ends by answering no alarms and polling once more.
 */
package com.ericsson.neptune.alerts.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysavio.neptune.test.NeptuneTestServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

import standin.WorkflowServer;

/**
 * The workflow server's alarms become action items that can be fixed, and the header
 * counts them and the user's tasks.
 */
class ActionItemsTest {

    /**
     * Set once before all tests and shared by them; each test replaces the alarm list rather than
     * adding to it.
     */
    static WorkflowServer workflowServer;

    @BeforeAll
    static void start() throws Exception {
        workflowServer = NeptuneTestServer.workflowServer();
        NeptuneTestServer.start();
        NeptuneTestServer.awaitAdministratorPermissions();
    }

    @AfterEach
    void noAlarms() throws Exception {
        workflowServer.setAlarms("[]");
        // An empty answer, once polled, empties the action items, so no alarm from this test is
        // left for the next one.
        new Aggregator().pollAlertProviders();
    }

    /**
     * @return an alarm raised now, with a Command recovery option posting {"job": objectId} to
     *         /v1/workflow/alarms/{objectId}/retry
     */
    static String alarm(String objectId, String severity) {
        // The object id is spliced into the JSON as it stands, and the tests only pass ids of
        // letters, digits, a hyphen and nanoTime. The time is the current clock, so every call
        // gives a fresh raised-at time.
        return "{\"objectId\":\"" + objectId + "\",\"type\":\"Workflow\",\"severity\":\"" + severity + "\",\"time\":"
                + System.currentTimeMillis() + ",\"localizedMessages\":{\"en_US\":\"Job of " + objectId + " failed\"},"
                + "\"recoveryOptions\":[{\"name\":\"Retry\",\"type\":\"Command\",\"url\":\"/v1/workflow/alarms/"
                + objectId + "/retry\",\"parameters\":{\"job\":\"" + objectId + "\"},"
                + "\"localizedMessages\":{\"en_US\":\"Retry job\"}}]}";
    }

    /**
     * Runs one SQL write on its own connection. Parameters bind in order to the placeholders,
     * counting from 1 as JDBC does, and the statement and connection are closed on return or on
     * failure.
     */
    static void update(String sql, Object... parameters) throws Exception {
        try (Connection connection = NeptuneTestServer.database();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            statement.executeUpdate();
        }
    }

    @Test
    void alarmsAreShownAsActionItemsAndFixed() throws Exception {
        String fixed = "Encoder-" + System.nanoTime();
        String other = "Packager-" + System.nanoTime();
        // Two alarms are answered so that, after one is fixed, the other proves the table still
        // lists the remaining items.
        workflowServer.setAlarms("[" + alarm(fixed, "Error") + "," + alarm(other, "Warning") + "]");
        new Aggregator().pollAlertProviders();
        WebDriver driver = NeptuneTestServer.browser();
        try {
            driver.get(NeptuneTestServer.url("/portal/#Admin.Action Items"));
            NeptuneTestServer.authenticate(driver, "admin", "admin");
            driver.navigate().refresh();
            WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(30));
            WebElement row = wait.until(ExpectedConditions.visibilityOfElementLocated(
                    By.xpath("//tr[td/div[text()='" + fixed + "']]")));
            // Retry job is the en_US message of the recovery option built by alarm, so choosing it
            // picks the Command with that URL and those parameters.
            new Select(row.findElement(By.tagName("select"))).selectByVisibleText("Retry job");
            // choosing a command ticks the row
            assertTrue(row.findElement(By.cssSelector("input[type=checkbox]")).isSelected());
            driver.findElement(By.xpath("//button[normalize-space()='Fix All']")).click();
            // The workflow server records each recovery as its URL, a space, and the JSON body.
            // For an id Encoder-42 the expected entry is /v1/workflow/alarms/Encoder-42/retry
            // {"job":"Encoder-42"}.
            wait.until(d -> workflowServer.getRecoveries()
                    .contains("/v1/workflow/alarms/" + fixed + "/retry {\"job\":\"" + fixed + "\"}"));

            new Aggregator().pollAlertProviders();
            driver.navigate().refresh();
            // Waiting for the other row first makes sure the table has been drawn, so the zero
            // count below cannot come from a page that is still loading.
            wait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath("//td/div[text()='" + other + "']")));
            assertEquals(0, driver.findElements(By.xpath("//td/div[text()='" + fixed + "']")).size());
        } finally {
            driver.quit();
        }
    }

    @Test
    void headerCountsErrorsAndTasks() throws Exception {
        String user = "tasks" + System.nanoTime();
        // the workflow component's UserTasks module, as its registration stores it, in a role of the user
        update("INSERT INTO CMS_USER (USERID, USERNAME, PASSWORD, PASSWORDMODIFIEDDATE, EXTERNALLYAUTHENTICATED,"
                + " ACTIVE, HIDDEN) SELECT nextval('CMS_USER_SEQ'), ?, PASSWORD, now(), '0', '1', '0' FROM CMS_USER"
                + " WHERE USERNAME = 'admin'", user);
        // The role named after the user gets only the AssignTask permission of the UserTasks
        // module. The user holds both this role and Administrator, and copies the admin user's
        // stored password, which is why it logs in with admin.
        update("INSERT INTO CMS_ROLE (ROLEID, ROLE_NAME) VALUES (nextval('CMS_ROLE_SEQ'), ?)", user);
        update("INSERT INTO CMS_MODULE (MODULEID, MODULENAME, DISPLAYNAME, COMPONENTID)"
                + " VALUES (nextval('CMS_MODULE_SEQ'), 'UserTasks', 'User Tasks', -1)");
        update("INSERT INTO CMS_PERMISSION (PERMISSIONID, PERMISSIONNAME, DISPLAYNAME, ORDERNUMBER, MODULEID)"
                + " SELECT nextval('CMS_PERMISSION_SEQ'), 'AssignTask', 'Assign Task', 0, MODULEID FROM CMS_MODULE"
                + " WHERE MODULENAME = 'UserTasks'");
        update("INSERT INTO CMS_ROLEPERMISSIONS (ROLEID, PERMISSIONID) SELECT R.ROLEID, P.PERMISSIONID FROM CMS_ROLE R,"
                + " CMS_PERMISSION P JOIN CMS_MODULE M ON M.MODULEID = P.MODULEID WHERE R.ROLE_NAME = ?"
                + " AND M.MODULENAME = 'UserTasks'", user);
        update("INSERT INTO CMS_USERROLES (USERID, ROLEID) SELECT U.USERID, R.ROLEID FROM CMS_USER U, CMS_ROLE R"
                + " WHERE U.USERNAME = ? AND R.ROLE_NAME IN ('Administrator', ?)", user, user);
        // Seven tasks plus the two Error alarms below give the badge 7 + 2 = 9. The Warning alarm
        // is left out of that count.
        workflowServer.setTaskCount(user, 7);
        workflowServer.setAlarms("[" + alarm("a" + user, "Error") + "," + alarm("b" + user, "Error") + ","
                + alarm("c" + user, "Warning") + "]");
        new Aggregator().pollAlertProviders();
        WebDriver driver = NeptuneTestServer.browser();
        try {
            driver.get(NeptuneTestServer.url("/portal/"));
            NeptuneTestServer.authenticate(driver, user, "admin");
            driver.navigate().refresh();
            WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(30));
            // the bell's badge counts the errors and the tasks
            wait.until(ExpectedConditions.textToBe(By.className("nfw-header-alert-count-corner"), "9"));
            driver.findElement(By.className("nfw-header-alert-count-corner")).click();
            // The opened menu splits the badge: Action Items shows the 2 errors and My Tasks shows
            // the 7 tasks.
            wait.until(ExpectedConditions.textToBe(
                    By.xpath("//div[@class='nfw-header-alert-menu'][span='Action Items']/div"), "2"));
            wait.until(ExpectedConditions.textToBe(
                    By.xpath("//div[@class='nfw-header-alert-menu'][span='My Tasks']/div"), "7"));
        } finally {
            driver.quit();
            // The role-permission delete finds its rows through CMS_PERMISSION and CMS_MODULE, and
            // the permission delete finds its rows through CMS_MODULE. Because of that, the module
            // row must be deleted last.
            update("DELETE FROM CMS_USER WHERE USERNAME = ?", user);
            update("DELETE FROM CMS_ROLEPERMISSIONS WHERE PERMISSIONID IN (SELECT P.PERMISSIONID FROM CMS_PERMISSION P"
                    + " JOIN CMS_MODULE M ON M.MODULEID = P.MODULEID WHERE M.MODULENAME = 'UserTasks')");
            update("DELETE FROM CMS_ROLE WHERE ROLE_NAME = ?", user);
            update("DELETE FROM CMS_PERMISSION WHERE MODULEID IN (SELECT MODULEID FROM CMS_MODULE WHERE MODULENAME = 'UserTasks')");
            update("DELETE FROM CMS_MODULE WHERE MODULENAME = 'UserTasks'");
        }
    }
}
