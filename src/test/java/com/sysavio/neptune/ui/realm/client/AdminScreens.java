package com.sysavio.neptune.ui.realm.client;

import com.sysavio.neptune.test.NeptuneTestServer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * The realm's admin screens (users, my profile, roles) as the job tests drive them in one browser, and the
 * users they make in the database, which the seat licence does not cover.
 */
public final class AdminScreens {

    private final WebDriver driver;
    private final WebDriverWait wait;

    public AdminScreens(WebDriver driver) {
        this.driver = driver;
        this.wait = new WebDriverWait(driver, Duration.ofSeconds(30));
        wait.ignoring(StaleElementReferenceException.class);
    }

    /**
     * Opens the portal at the view of a history token (e.g. "Admin.User") in a session of the user that
     * the container authenticated.
     */
    public void logIn(String userName, String password, String token) throws Exception {
        driver.manage().deleteAllCookies();
        driver.get(NeptuneTestServer.url("/portal/"));
        NeptuneTestServer.authenticate(driver, userName, password);
        driver.get(NeptuneTestServer.url("/portal/#" + token));
        driver.navigate().refresh();
    }

    public WebElement visible(By by) {
        return wait.until(d -> d.findElements(by).stream().filter(WebElement::isDisplayed).findFirst().orElse(null));
    }

    /**
     * Clicks the first element shown that the locator finds, again if the screen replaced it meanwhile.
     */
    public void click(By by) {
        wait.until(d -> {
            visible(by).click();
            return true;
        });
    }

    public void click(String buttonText) {
        click(By.xpath("//button[text()='" + buttonText + "']"));
    }

    /**
     * Waits until the page shows the text.
     */
    public void shows(String text) {
        wait.until(d -> d.findElement(By.tagName("body")).getText().contains(text));
    }

    public String acceptAlert() {
        String text = wait.until(ExpectedConditions.alertIsPresent()).getText();
        driver.switchTo().alert().accept();
        return text;
    }

    /**
     * @return the text box of a form row
     */
    public WebElement field(String label) {
        return visible(By.xpath("//tr[td/div[contains(@class,'nwt-FormContainer-label') and text()='" + label
                + "']]/td[contains(@class,'nwt-FormContainer-value')]//input"));
    }

    public void type(String label, String text) {
        WebElement field = field(label);
        field.clear();
        field.sendKeys(text);
    }

    /**
     * Moves a role from the excluded to the applied roles of the user form.
     */
    public void applyRole(String role) {
        wait.until(d -> {
            new Select(visible(By.className("nwt-FormContainer-value-roles-ListBox"))).selectByVisibleText(role);
            return true;
        });
        click(">");
    }

    /**
     * Waits until the check box is checked or not.
     */
    public void awaitChecked(By by, boolean checked) {
        wait.until(d -> visible(by).isSelected() == checked);
    }

    /**
     * @return the names linking to the records of the table shown
     */
    public List<String> records() {
        return driver.findElements(By.xpath("//*[contains(@class,'table-data-link')]")).stream()
                .filter(WebElement::isDisplayed).map(WebElement::getText).collect(Collectors.toList());
    }

    public void awaitRecords(List<String> names) {
        wait.until(d -> records().equals(names));
    }

    public void awaitNoRecord(String name) {
        wait.until(d -> !records().contains(name));
    }

    public void openRecord(String name) {
        click(By.xpath("//td/div[text()='" + name + "']"));
    }

    public void selectRecord(String name) {
        click(By.xpath("//tr[td/div[text()='" + name + "']]/td//input[@type='checkbox']"));
    }

    public void rowsPerPage(String rows) {
        new Select(visible(By.xpath("//*[text()='rows per page']/following::select[1]"))).selectByVisibleText(rows);
    }

    public void goToPage(int page) {
        WebElement box = visible(By.xpath("//*[text()='Go to page']/following::input[1]"));
        box.clear();
        box.sendKeys(page + Keys.ENTER.toString());
    }

    /**
     * @return a short name unique to this try, for names of at most 16 characters
     */
    public static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    /**
     * Adds a local user with the given password, changed that many days ago.
     *
     * @return the user's id
     */
    public static long addUser(String userName, String password, int passwordAgeDays) throws Exception {
        String digest = String.format("%040x", new BigInteger(1,
                MessageDigest.getInstance("SHA").digest(password.getBytes(StandardCharsets.UTF_8))));
        return Long.parseLong(NeptuneTestServer.query("INSERT INTO CMS_USER (USERID, USERNAME, PASSWORD,"
                + " PASSWORDMODIFIEDDATE, FIRSTNAME, LASTNAME, EMAIL) VALUES (nextval('CMS_USER_SEQ'), ?, ?,"
                + " now() - make_interval(days => ?), 'First', 'Last', ?) RETURNING USERID", userName, digest,
                passwordAgeDays, userName + "@example.com").get(0));
    }

    /**
     * Removes the users whose names start with the prefix.
     */
    public static void removeUsers(String prefix) throws Exception {
        NeptuneTestServer.query("DELETE FROM CMS_USERROLES WHERE USERID IN (SELECT USERID FROM CMS_USER"
                + " WHERE USERNAME LIKE ?) RETURNING USERID", prefix + "%");
        NeptuneTestServer.query("DELETE FROM CMS_USER WHERE USERNAME LIKE ? RETURNING USERID", prefix + "%");
    }
}
