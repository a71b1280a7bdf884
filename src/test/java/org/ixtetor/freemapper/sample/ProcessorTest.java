/*
 * The first test maps two rows whose second holds SQL NULL, so it covers both the primitive getter
 * path and the getObject path of the generated map. The second test compiles a source in-process,
 * using the current test classpath so that javac finds the processor. It then checks both the
 * reported error and that a later type still got its mapper.
 */
package org.ixtetor.freemapper.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The processor as javac runs it: Account's mapper, written during Maven's test compile, maps rows
 * of an H2 database, and a type without a Builder fails compilation with the processor's message.
 */
public class ProcessorTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void mapBuildsEachRowThroughTheBuilder() throws SQLException {
    // An unnamed in-memory database lasts only as long as this connection, which the try closes.
    try (Connection db = DriverManager.getConnection("jdbc:h2:mem:")) {
      // Column names must match what map reads: account_id from @Field on getId, and owner, active
      // and balance from the property names.
      db.createStatement().execute("CREATE TABLE account (account_id INT, owner VARCHAR(20), active BOOLEAN, balance BIGINT)");
      try (PreparedStatement insert = db.prepareStatement("INSERT INTO account VALUES (?, ?, ?, ?)")) {
        insert.setInt(1, 7);
        insert.setString(2, "ann");
        insert.setBoolean(3, true);
        insert.setLong(4, 250L);
        insert.executeUpdate();
        insert.setInt(1, 9);
        insert.setString(2, "bob");
        insert.setBoolean(3, false);
        // A null balance only survives because Long is not primitive, so map reads it with
        // getObject(…, Long.class); a primitive getter would give 0.
        insert.setNull(4, Types.BIGINT);
        insert.executeUpdate();
      }
      // map reads only the current row, so rs.next must come before each call; ORDER BY puts row 7
      // first.
      ResultSet rs = db.createStatement().executeQuery("SELECT * FROM account ORDER BY account_id");
      assertTrue(rs.next());
      Account ann = Account.Mapper.map(rs);
      assertEquals(7, ann.getId());
      assertEquals("ann", ann.getOwner());
      assertTrue(ann.isActive());
      assertEquals(Long.valueOf(250L), ann.getBalance());
      assertTrue(rs.next());
      Account bob = Account.Mapper.map(rs);
      assertEquals(9, bob.getId());
      assertEquals("bob", bob.getOwner());
      assertFalse(bob.isActive());
      assertNull(bob.getBalance());
    }
  }

  @Test
  public void typeWithoutBuilderFailsAndTheOthersAreStillWritten() throws IOException {
    Path dir = folder.getRoot().toPath();
    // NoBuilder is public to match the file name. Empty has no getters, so its mapper only calls
    // build.
    Path source = Files.writeString(dir.resolve("NoBuilder.java"),
        "@org.ixtetor.freemapper.FreeMapper public interface NoBuilder { int getId(); }\n"
        + "@org.ixtetor.freemapper.FreeMapper interface Empty { class Builder { Empty build() { return null; } } }\n");
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    // -s sends generated sources into dir, where the last assertion looks for them.
    int status = ToolProvider.getSystemJavaCompiler().run(null, null, err,
        "-cp", System.getProperty("java.class.path"), "-d", dir.toString(), "-s", dir.toString(), source.toString());
    assertNotEquals(0, status);
    assertTrue(err.toString(), err.toString().contains("@FreeMapper type NoBuilder needs a nested class named Builder"));
    // Empty is in the default package, so its mapper lands at the root of the -s directory.
    assertTrue(Files.exists(dir.resolve("Empty_Mapper.java")));
  }

}
