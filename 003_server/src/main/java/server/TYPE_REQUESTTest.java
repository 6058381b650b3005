/*
 * Tests drive a ClientHandler through its framed, encrypted protocol over two crossed pairs of
 * piped streams. Each frame is a number line, a type line, a "<C>" line, content lines and a
 * "</C>" line. The handshake frame 0 carries the client's public key in plain text. The reply,
 * frame 1, returns the type and a secret key, both encrypted with that public key. Every later
 * frame, headed 2, is encrypted with the secret key. The integration tests send login, listing,
 * logout and close in a fixed order and decrypt every reply. The last test calls TYPE_REQUEST
 * processing directly.
 */
package server;

import cryptography.AsymetricCryptography;
import cryptography.ISymetricCryptography;
import cryptography.SymetricCryptography;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.junit.Assert;
import org.junit.Test;

/**
 * The class holds no fields. Each test builds its own pipes and handler and regenerates the
 * asymmetric keys through getInstance() before using them.
 */
public class TYPE_REQUESTTest {

	/**
	 * Reads lines until one contains the tag and returns the lines before it, joined by the line
	 * separator with no trailing one. Called with "<C>" right after the frame number, it returns
	 * the type line. A second call with "</C>" then returns the content, because the first call
	 * already consumed the "<C>" line. The match uses contains, so any line holding the tag text
	 * ends the read. At least one line must come before the tag: with none, lastIndexOf gives -1
	 * and delete throws StringIndexOutOfBoundsException.
	 */
	private String readStringFromInputStream(String tag, BufferedReader inputStream) {
		try {
			StringBuilder contentBuilder = new StringBuilder();
			String breakString;
			// readLine blocks until the handler writes a whole line. At end of stream it returns
			// null, and contains then throws NullPointerException, which the catch below does not
			// handle.
			while (!(breakString = inputStream.readLine()).contains(tag)) {
				contentBuilder.append(breakString).append(System.lineSeparator());
			}

			// Example: lines "a" and "b" before the tag build "a", separator, "b", separator;
			// deleting from the last separator to the end leaves "a", separator, "b".
			contentBuilder.delete(contentBuilder.lastIndexOf(System.lineSeparator()), contentBuilder.length());
            String content = contentBuilder.toString();
            if(content==null||content==""){
                throw new NullPointerException("Content is null or empty");
            }
			return content;
        }
        catch (IOException ex){
            // An IOException is rethrown as an unchecked NullPointerException, which each test's
            // catch of Exception turns into a failure.
            throw new NullPointerException("Failed redLine().");
        }
	}
	/**
	 * Runs only the key exchange, the acknowledgement and CLOSE_CONNECTION. It checks that the
	 * handler answers the handshake with a secret key the client can use and echoes END when the
	 * connection closes.
	 */
	@Test
	 public void testAsymSymCrypt()throws IOException {
        try{
            // The public key sent in the handshake and the later decryption both go through
            // getInstance() and rely on the keys generated here.
            AsymetricCryptography.getInstance().generateKeys();
            String endLine=System.lineSeparator();
            // The pipes cross: the test writes to outHost, which feeds in, the handler's input.
            // The handler writes to out, which feeds inHost, the test's reader.
            PipedInputStream in = new PipedInputStream();
            PipedInputStream inHost =new PipedInputStream();
            PipedOutputStream out = new PipedOutputStream(inHost);
            PipedOutputStream outHost= new PipedOutputStream(in);

            StringBuilder builder=new StringBuilder();
            // The frame number line comes first. The handshake frame uses 0 and is the only frame
            // the test sends in plain text.
            builder.append("0"+endLine);
            builder.append(TYPE_REQUEST.ASYM_CRYPT.toString()+endLine);
            builder.append("<C>"+endLine);
            // trim drops leading and trailing whitespace, so the key text is followed directly by
            // the closing tag line.
            builder.append(AsymetricCryptography.getInstance().convertPublicKeyToString().trim()+endLine);
            builder.append("</C>"+endLine);

            BufferedReader inputStream=new BufferedReader(new InputStreamReader(inHost));
            BufferedWriter outputStream = new BufferedWriter(new OutputStreamWriter(outHost));
            IClientHandler handler = new ClientHandler(in, out);

            // The handshake is queued in the pipe before the handler starts. A PipedInputStream
            // holds 1024 bytes by default, and a write that finds it full waits for a reader.
            outputStream.append(builder.toString());
            outputStream.flush();

            // The secret key is generated before listening starts, so it exists when the handler
            // answers the queued handshake.
            handler.generateSecretKey();
            handler.startListenToClient();

            // The handshake reply is headed 1 and then carries the type and content encrypted with
            // the client's public key.
            String s=inputStream.readLine();

            Assert.assertEquals("1",s);

            String stringType=readStringFromInputStream("<C>",inputStream);

            // Decryption with the private half shows that the handler used the public key from the
            // handshake.
            String decrypt= AsymetricCryptography.getInstance().decryptMessage(stringType);
            Assert.assertEquals("SYM_CRYPT" ,decrypt);

            String content=readStringFromInputStream("</C>",inputStream);

            // The decrypted content is the secret key text. setSecretKey loads it, so symClient
            // and the handler share one key from here on.
            String decryptContent=AsymetricCryptography.getInstance().decryptMessage(content);
            ISymetricCryptography symClient=new SymetricCryptography();

            symClient.setSecretKey(decryptContent);
            //ROUND 2
            builder=null;
            builder=new StringBuilder();
            builder.append("2"+endLine);
            // From here on the type and the content are each encrypted separately, each written as
            // one line, under frame number 2.
            builder.append(symClient.encryptMessage(TYPE_REQUEST.SYM_CRYPT.toString())+endLine);
            builder.append("<C>"+endLine);
            builder.append(symClient.encryptMessage("OK")+endLine);
            builder.append("</C>"+endLine);

            // No reply is read for this acknowledgement; the next reply the test reads is the one
            // to CLOSE_CONNECTION.
            outputStream.append(builder.toString());
            outputStream.flush();

            builder=null;
            builder=new StringBuilder();
            builder.append("2"+endLine);
            builder.append(symClient.encryptMessage(TYPE_REQUEST.CLOSE_CONNECTION.toString())+endLine);
            builder.append("<C>"+endLine);
            builder.append(symClient.encryptMessage("END")+endLine);
            builder.append("</C>"+endLine);

            outputStream.append(builder.toString());
            outputStream.flush();

            // The close reply echoes the type, with END as its content, both encrypted with the
            // shared key.
            String crypt=inputStream.readLine();
            Assert.assertEquals("2",crypt);

            stringType=readStringFromInputStream("<C>",inputStream);

            String decryptS=symClient.decryptMessage(stringType);
            Assert.assertEquals("CLOSE_CONNECTION",decryptS);

            content=readStringFromInputStream("</C>",inputStream);

            Assert.assertEquals("END",symClient.decryptMessage(content));
        }
        catch(Exception e){
            e.printStackTrace();
            Assert.fail("AsymCrypt failed");
        }
    }
	/**
	 * Logs in as alpha_user, logs out and closes, checking each encrypted reply. The handshake
	 * steps repeat those of testAsymSymCrypt.
	 */
	@Test
	public void testLoginLogout() throws IOException{
		try{
		    AsymetricCryptography.getInstance().generateKeys();
            String endLine=System.lineSeparator();
            PipedInputStream in = new PipedInputStream();
            PipedInputStream inHost =new PipedInputStream();
            PipedOutputStream out = new PipedOutputStream(inHost);
            PipedOutputStream outHost= new PipedOutputStream(in);

            StringBuilder builder=new StringBuilder();
            builder.append("0"+endLine);
            builder.append(TYPE_REQUEST.ASYM_CRYPT.toString()+endLine);
            builder.append("<C>"+endLine);
            builder.append(AsymetricCryptography.getInstance().convertPublicKeyToString().trim()+endLine);
            builder.append("</C>"+endLine);

            BufferedReader inputStream=new BufferedReader(new InputStreamReader(inHost));
            BufferedWriter outputStream = new BufferedWriter(new OutputStreamWriter(outHost));
            IClientHandler handler = new ClientHandler(in, out);

            outputStream.append(builder.toString());
            outputStream.flush();

            // Same order as before: the key is generated, then listening starts, with the
            // handshake already waiting in the pipe.
            handler.generateSecretKey();
            handler.startListenToClient();

            String s=inputStream.readLine();

            Assert.assertEquals("1",s);

            String stringType=readStringFromInputStream("<C>",inputStream);

            String decrypt= AsymetricCryptography.getInstance().decryptMessage(stringType);
            Assert.assertEquals("SYM_CRYPT" ,decrypt);

            String content=readStringFromInputStream("</C>",inputStream);

            String decryptContent=AsymetricCryptography.getInstance().decryptMessage(content);
            ISymetricCryptography symClient=new SymetricCryptography();

            // symClient now holds the secret key the handler sent in frame 1.
            symClient.setSecretKey(decryptContent);
            //ROUND 2
            builder=null;
            builder=new StringBuilder();
            builder.append("2"+endLine);
            builder.append(symClient.encryptMessage(TYPE_REQUEST.SYM_CRYPT.toString())+endLine);
            builder.append("<C>"+endLine);
            builder.append(symClient.encryptMessage("OK")+endLine);
            builder.append("</C>"+endLine);

            outputStream.append(builder.toString());
            // The acknowledgement gets no reply, so the first reply read below answers LOGIN.
            outputStream.flush();

            //Login
            builder=null;
            builder=new StringBuilder();
            builder.append("2"+endLine);
            builder.append(symClient.encryptMessage(TYPE_REQUEST.LOGIN.toString())+endLine);
            builder.append("<C>"+endLine);
            // The content is the user name and the password, each followed by a line separator.
            // The password is "alpha_user".hashCode(), which String defines the same on every JVM
            // and which can be negative.
            builder.append(symClient.encryptMessage("alpha_user"+System.lineSeparator()+"alpha_user".hashCode()+System.lineSeparator())+endLine);
            builder.append("</C>"+endLine);

            outputStream.append(builder.toString());
            outputStream.flush();
            String crypt=inputStream.readLine();
            Assert.assertEquals("2",crypt);

            stringType=readStringFromInputStream("<C>",inputStream);

            String decryptS=symClient.decryptMessage(stringType);
            Assert.assertEquals("LOGIN",decryptS);

            content=readStringFromInputStream("</C>",inputStream);
            // The decrypted login reply is split into lines; the first must be 1 and the second
            // the user name. split takes a regex, and "\n" and "\r\n" hold no special characters,
            // so they match as written.
            String[] field=symClient.decryptMessage(content).split(System.lineSeparator());
            Assert.assertEquals("1",field[0]);
            Assert.assertEquals("alpha_user",field[1]);
            
            //Logout
            builder=null;
            builder=new StringBuilder();
            builder.append("2"+endLine);
            builder.append(symClient.encryptMessage(TYPE_REQUEST.LOGOUT.toString())+endLine);
            builder.append("<C>"+endLine);
            // LOGOUT carries the literal text EMPTY as its content.
            builder.append(symClient.encryptMessage("EMPTY")+endLine);
            builder.append("</C>"+endLine);

            outputStream.append(builder.toString());
            outputStream.flush();

            String crypt3=inputStream.readLine();
            Assert.assertEquals("2",crypt3);

            stringType=readStringFromInputStream("<C>",inputStream);

            String decryptS3=symClient.decryptMessage(stringType);
            Assert.assertEquals("LOGOUT",decryptS3);

            content=readStringFromInputStream("</C>",inputStream);

            // The logout reply carries OK as its content.
            Assert.assertEquals("OK",symClient.decryptMessage(content));

            //CLOSE_CONNECTION
            builder=null;
            builder=new StringBuilder();
            // Closing comes last, and its reply echoes END as in testAsymSymCrypt.
            builder.append("2"+endLine);
            builder.append(symClient.encryptMessage(TYPE_REQUEST.CLOSE_CONNECTION.toString())+endLine);
            builder.append("<C>"+endLine);
            builder.append(symClient.encryptMessage("END")+endLine);
            builder.append("</C>"+endLine);

            outputStream.append(builder.toString());
            outputStream.flush();

            String crypt2=inputStream.readLine();
            Assert.assertEquals("2",crypt2);

            stringType=readStringFromInputStream("<C>",inputStream);

            String decryptS2=symClient.decryptMessage(stringType);
            Assert.assertEquals("CLOSE_CONNECTION",decryptS2);

            content=readStringFromInputStream("</C>",inputStream);

            Assert.assertEquals("END",symClient.decryptMessage(content));	
		}
		catch(Exception e){
            // Only exceptions land here. This catch prints no stack trace, so the report shows
            // just this message.
            Assert.fail("LOGOUT failed");
        }
	}

	/**
	 * Logs in as alpha_user and lists offline hosts. The expected reply depends on what the server
	 * already holds about beta_user.
	 */
	@Test
    public void testGetOfflineHost() throws IOException {
        // The handshake, acknowledgement and login repeat testLoginLogout. The listing request is
        // sent only after the login reply has been checked.
        try {
			AsymetricCryptography.getInstance().generateKeys();
			String endLine = System.lineSeparator();
			PipedInputStream in = new PipedInputStream();
			PipedInputStream inHost = new PipedInputStream();
			PipedOutputStream out = new PipedOutputStream(inHost);
			PipedOutputStream outHost = new PipedOutputStream(in);

			StringBuilder builder = new StringBuilder();
            builder.append("0" + endLine);
            builder.append(TYPE_REQUEST.ASYM_CRYPT.toString() + endLine);
			builder.append("<C>" + endLine);
			builder.append(AsymetricCryptography.getInstance().convertPublicKeyToString().trim() + endLine);
			builder.append("</C>" + endLine);

            BufferedReader inputStream = new BufferedReader(new InputStreamReader(inHost));
            BufferedWriter outputStream = new BufferedWriter(new OutputStreamWriter(outHost));
            IClientHandler handler = new ClientHandler(in, out);

            outputStream.append(builder.toString());
            outputStream.flush();

            handler.generateSecretKey();
            handler.startListenToClient();

            String s = inputStream.readLine();
            Assert.assertEquals("1", s);

            String stringType = readStringFromInputStream("<C>", inputStream);

			String decrypt = AsymetricCryptography.getInstance().decryptMessage(stringType);
			Assert.assertEquals("SYM_CRYPT", decrypt);

			String content = readStringFromInputStream("</C>", inputStream);

			String decryptContent = AsymetricCryptography.getInstance().decryptMessage(content);

            ISymetricCryptography symClient = new SymetricCryptography();
			symClient.setSecretKey(decryptContent);
			//ROUND 2
			builder = null;
			builder = new StringBuilder();
			builder.append("2" + endLine);
			builder.append(symClient.encryptMessage(TYPE_REQUEST.SYM_CRYPT.toString()) + endLine);
			builder.append("<C>" + endLine);
			builder.append(symClient.encryptMessage("OK") + endLine);
			builder.append("</C>" + endLine);

			outputStream.append(builder.toString());
			outputStream.flush();

			//Login
			builder = null;
			builder = new StringBuilder();
			builder.append("2" + endLine);
			builder.append(symClient.encryptMessage(TYPE_REQUEST.LOGIN.toString()) + endLine);
			builder.append("<C>" + endLine);
			// The login content is the name and the password, each followed by a line separator,
			// as in testLoginLogout.
			builder.append(symClient.encryptMessage("alpha_user" + System.lineSeparator() + "alpha_user".hashCode()
                +System.lineSeparator()) + endLine);
            builder.append("</C>" + endLine);

            outputStream.append(builder.toString());
            outputStream.flush();
            String crypt = inputStream.readLine();

            Assert.assertEquals("2", crypt);

            stringType = readStringFromInputStream("<C>", inputStream);

            String decryptS = symClient.decryptMessage(stringType);
            Assert.assertEquals("LOGIN", decryptS);

            content = readStringFromInputStream("</C>", inputStream);
            String[] field = symClient.decryptMessage(content).split(System.lineSeparator());

            Assert.assertEquals("1", field[0]);
            Assert.assertEquals("alpha_user", field[1]);

            //GET OFFLINE HOST
			builder = null;
			builder = new StringBuilder();
			builder.append("2" + endLine);
            // The listing request carries EMPTY as its content, like LOGOUT.
            builder.append(symClient.encryptMessage(TYPE_REQUEST.LIST_OFFLINEHOST.toString()) + endLine);
            builder.append("<C>" + endLine);
            builder.append(symClient.encryptMessage("EMPTY") + endLine);
            builder.append("</C>" + endLine);

            outputStream.append(builder.toString());
            outputStream.flush();

            String crypt34 = inputStream.readLine();
            // The listing reply is again headed 2, with the type echoed in the next line.
            Assert.assertEquals("2", crypt34);

            stringType = readStringFromInputStream("<C>", inputStream);

            String decryptS34 = symClient.decryptMessage(stringType);
            Assert.assertEquals("LIST_OFFLINEHOST", decryptS34);

            // The reply lines are expected to read "USER", "2", "beta_user" in that order.
            content = symClient.decryptMessage(readStringFromInputStream("</C>", inputStream));
            // split drops trailing empty strings, so a separator after beta_user adds no element.
            // Fewer than three lines makes the indexing throw ArrayIndexOutOfBoundsException,
            // which the catch below turns into a failure.
            String[] fieldUser = content.split(endLine);
            Assert.assertEquals("USER", fieldUser[0]);
            Assert.assertEquals("2", fieldUser[1]);
            Assert.assertEquals("beta_user", fieldUser[2]);

            //Logout
            builder = null;
            builder = new StringBuilder();
            builder.append("2" + endLine);
            builder.append(symClient.encryptMessage(TYPE_REQUEST.LOGOUT.toString()) + endLine);
            builder.append("<C>" + endLine);
            builder.append(symClient.encryptMessage("EMPTY") + endLine);
            builder.append("</C>" + endLine);

            outputStream.append(builder.toString());
            outputStream.flush();

            // Logout and close follow the same steps as in testLoginLogout.
            String crypt3 = inputStream.readLine();
            Assert.assertEquals("2", crypt3);

            stringType = readStringFromInputStream("<C>", inputStream);

            String decryptS3 = symClient.decryptMessage(stringType);
            Assert.assertEquals("LOGOUT", decryptS3);

            content = readStringFromInputStream("</C>", inputStream);

            Assert.assertEquals("OK", symClient.decryptMessage(content));

            //CLOSE_CONNECTION
            builder = null;
            builder = new StringBuilder();
            builder.append("2" + endLine);
            builder.append(symClient.encryptMessage(TYPE_REQUEST.CLOSE_CONNECTION.toString()) + endLine);
            builder.append("<C>" + endLine);
            builder.append(symClient.encryptMessage("END") + endLine);
            builder.append("</C>" + endLine);

            outputStream.append(builder.toString());
            outputStream.flush();

            String crypt2 = inputStream.readLine();
            Assert.assertEquals("2", crypt2);

            stringType = readStringFromInputStream("<C>", inputStream);

            String decryptS2 = symClient.decryptMessage(stringType);
            Assert.assertEquals("CLOSE_CONNECTION", decryptS2);

            content = readStringFromInputStream("</C>", inputStream);

            Assert.assertEquals("END", symClient.decryptMessage(content));
        }
        catch (Exception e) {
			// The message reads LOGOUT failed whichever step threw; the printed stack trace shows
			// where.
			e.printStackTrace();
            Assert.fail("LOGOUT failed");
        }
    }

    /**
     * Logs in as alpha_user and lists online hosts, expecting a reply whose first line is empty.
     */
    @Test
    public void testGetOnlineHost() throws IOException {
        // Same handshake, acknowledgement and login as testGetOfflineHost; only the listing
        // request and its check differ.
        try {
			AsymetricCryptography.getInstance().generateKeys();
			String endLine = System.lineSeparator();
			PipedInputStream in = new PipedInputStream();
			PipedInputStream inHost = new PipedInputStream();
			PipedOutputStream out = new PipedOutputStream(inHost);
			PipedOutputStream outHost = new PipedOutputStream(in);

			StringBuilder builder = new StringBuilder();
			builder.append("0" + endLine);
			builder.append(TYPE_REQUEST.ASYM_CRYPT.toString() + endLine);
			builder.append("<C>" + endLine);
			builder.append(AsymetricCryptography.getInstance().convertPublicKeyToString().trim() + endLine);
			builder.append("</C>" + endLine);

			BufferedReader inputStream = new BufferedReader(new InputStreamReader(inHost));
			BufferedWriter outputStream = new BufferedWriter(new OutputStreamWriter(outHost));
			IClientHandler handler = new ClientHandler(in, out);

			outputStream.append(builder.toString());
			outputStream.flush();

			handler.generateSecretKey();
			handler.startListenToClient();

			String s = inputStream.readLine();
			Assert.assertEquals("1", s);

            String stringType = readStringFromInputStream("<C>", inputStream);

            String decrypt = AsymetricCryptography.getInstance().decryptMessage(stringType);
			Assert.assertEquals("SYM_CRYPT", decrypt);

            String content = readStringFromInputStream("</C>", inputStream);
			String decryptContent = AsymetricCryptography.getInstance().decryptMessage(content);
			ISymetricCryptography symClient = new SymetricCryptography();
			symClient.setSecretKey(decryptContent);
			//ROUND 2
			builder = null;
			builder = new StringBuilder();
			builder.append("2" + endLine);
			builder.append(symClient.encryptMessage(TYPE_REQUEST.SYM_CRYPT.toString()) + endLine);
			builder.append("<C>" + endLine);
			builder.append(symClient.encryptMessage("OK") + endLine);
			builder.append("</C>" + endLine);
			outputStream.append(builder.toString());
			outputStream.flush();

			//Login
			builder = null;
            builder = new StringBuilder();
            builder.append("2" + endLine);
            builder.append(symClient.encryptMessage(TYPE_REQUEST.LOGIN.toString()) + endLine);
            builder.append("<C>" + endLine);
            builder.append(symClient.encryptMessage("alpha_user" + System.lineSeparator() + "alpha_user".hashCode()
                +System.lineSeparator()) + endLine);
            builder.append("</C>" + endLine);

            outputStream.append(builder.toString());
            outputStream.flush();
            String crypt = inputStream.readLine();
            Assert.assertEquals("2", crypt);

            stringType = readStringFromInputStream("<C>", inputStream);
            String decryptS = symClient.decryptMessage(stringType);
            Assert.assertEquals("LOGIN", decryptS);

            content = readStringFromInputStream("</C>", inputStream);
            String[] field = symClient.decryptMessage(content).split(System.lineSeparator());
            Assert.assertEquals("1", field[0]);
            Assert.assertEquals("alpha_user", field[1]);

            //LIST_ONLINEHOST
            builder = null;
            builder = new StringBuilder();
            builder.append("2" + endLine);
            // LIST_ONLINEHOST carries EMPTY as its content.
            builder.append(symClient.encryptMessage(TYPE_REQUEST.LIST_ONLINEHOST.toString()) + endLine);
            builder.append("<C>" + endLine);
            builder.append(symClient.encryptMessage("EMPTY") + endLine);
            builder.append("</C>" + endLine);

            outputStream.append(builder.toString());
            outputStream.flush();
            String crypt34 = inputStream.readLine();
            Assert.assertEquals("2", crypt34);

            stringType = readStringFromInputStream("<C>", inputStream);
            String decryptS34 = symClient.decryptMessage(stringType);
            Assert.assertEquals("LIST_ONLINEHOST", decryptS34);
            content = symClient.decryptMessage(readStringFromInputStream("</C>", inputStream));
            // If the decrypted content is empty, "".split gives an array holding one empty string,
            // so fieldUser[0] is "". Content that begins with a separator gives the same first
            // element. Only the first element is checked.
            String[] fieldUser = content.split(endLine);
			Assert.assertEquals("", fieldUser[0]);
			
            //Logout
            builder = null;
            builder = new StringBuilder();
            builder.append("2" + endLine);
            builder.append(symClient.encryptMessage(TYPE_REQUEST.LOGOUT.toString()) + endLine);
            builder.append("<C>" + endLine);
            builder.append(symClient.encryptMessage("EMPTY") + endLine);
            builder.append("</C>" + endLine);
            outputStream.append(builder.toString());
            outputStream.flush();

            // The logout and close steps repeat those of the other tests.
            String crypt3 = inputStream.readLine();
            Assert.assertEquals("2", crypt3);
            stringType = readStringFromInputStream("<C>", inputStream);
            String decryptS3 = symClient.decryptMessage(stringType);
            Assert.assertEquals("LOGOUT", decryptS3);
            content = readStringFromInputStream("</C>", inputStream);
            Assert.assertEquals("OK", symClient.decryptMessage(content));

            //CLOSE_CONNECTION
            builder = null;
            builder = new StringBuilder();
            builder.append("2" + endLine);
            builder.append(symClient.encryptMessage(TYPE_REQUEST.CLOSE_CONNECTION.toString()) + endLine);
            builder.append("<C>" + endLine);
            builder.append(symClient.encryptMessage("END") + endLine);
            builder.append("</C>" + endLine);
            outputStream.append(builder.toString());
            outputStream.flush();

            String crypt2 = inputStream.readLine();
            Assert.assertEquals("2", crypt2);
            stringType = readStringFromInputStream("<C>", inputStream);
            String decryptS2 = symClient.decryptMessage(stringType);
            Assert.assertEquals("CLOSE_CONNECTION", decryptS2);
            content = readStringFromInputStream("</C>", inputStream);
            Assert.assertEquals("END", symClient.decryptMessage(content));
        }
        catch (Exception e) {
			e.printStackTrace();
            Assert.fail("LOGOUT failed");
		}
    }

	/** A client on a system whose line separator is "\r\n" logs in all the same. */
	@Test
	public void testLoginWithOtherLineSeparator() {
		// No pipes are needed here: the handler gets an empty input and a byte array output. The
		// test calls the request processing itself instead of starting to listen.
		IClientHandler handler = new ClientHandler(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream());
		// The secret key is generated first, as in the piped tests, before any request is
		// processed.
		handler.generateSecretKey();
		// The content is plain text, not encrypted, with "\r\n" between name and password and no
		// separator after the password. The other tests use System.lineSeparator and end with one.
		TYPE_REQUEST.LOGIN.process("alpha_user\r\n" + "alpha_user".hashCode(), handler);
		// The user recorded by the login is read back from the handler, and its name must match.
		Assert.assertEquals("alpha_user", handler.getUser().getUsername());
		// Logs the user out again; the result of this call is not checked.
		TYPE_REQUEST.LOGOUT.process("EMPTY", handler);
	}
}
