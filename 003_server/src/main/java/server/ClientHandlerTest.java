/*
 * Exercises ClientHandler's outgoing message format by piping its output into a BufferedReader and
 * reading it back line by line. Each send is expected to produce a line with the cipher number,
 * then request-type lines up to one containing <C>, then content lines up to one containing </C>.
 * The tests rebuild both blocks and compare them, decrypting first for cipher 1 (key from
 * setPublicKeyHost) or cipher 2 (key from generateSecretKey). Other tests expect exceptions for
 * bad arguments and missing keys, and expect a closed client stream to take the handler out of the
 * ManazerClientHandlers singleton.
 */
package server;

import cryptography.AsymetricCryptography;
import cryptography.IAsymetricCryptography;
import cryptography.ISymetricCryptography;
import cryptography.SymetricCryptography;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.security.NoSuchAlgorithmException;

import org.junit.Assert;
import org.junit.Test;

public class ClientHandlerTest {


    public ClientHandlerTest() {
    }

    @Test
    public void testSendMessagesNoCipherOneLine() throws IOException, InterruptedException {

        // Whatever the handler writes to out becomes readable from in, so the reader below sees
        // exactly the bytes a client would receive, with no socket involved.
        PipedInputStream in = new PipedInputStream();
        PipedOutputStream out = new PipedOutputStream(in);
        // Any read from the client side fails with UnsupportedOperationException, so these sending
        // tests pass only while sendMessages never reads from its input.
        InputStream is = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // readLine strips the line terminator, so each string it returns is one line of the
        // handler's output without its separator.
        BufferedReader inputStream = new BufferedReader(new InputStreamReader(in));
        IClientHandler handler = new ClientHandler(is, out);

        // Cipher 0 sends the type and content unencrypted. The call runs on the test thread before
        // anything reads the pipe, so the whole message has to fit in the pipe's buffer (1024
        // bytes by default); otherwise the write would block indefinitely.
        handler.sendMessages(0, TYPE_REQUEST.ASYM_CRYPT, "Lorem ipsum serum");
        // The first line carries the cipher number as decimal text.
        Assert.assertEquals("0", inputStream.readLine());
        StringBuilder builderType = new StringBuilder();
        // Lines are collected until one contains <C>, and the marker line itself is dropped.
        // "</C>" does not contain "<C>" because of the slash, so the closing marker is never taken
        // for the opening one. If the marker never came, readLine would keep waiting on the pipe
        // for more data.
        String readLine = inputStream.readLine();
        while (!readLine.contains("<C>")) {
            builderType.append(readLine).append(System.lineSeparator());
            readLine = inputStream.readLine();
        }
        // Removes the separator appended after the last collected line. For a single type line the
        // builder holds "ASYM_CRYPT" plus one separator, and deleting from that separator's index
        // to the end leaves "ASYM_CRYPT". Had <C> been the first line, the builder would be empty,
        // lastIndexOf would return -1 and delete would throw.
        builderType.delete(builderType.lastIndexOf(System.lineSeparator()), builderType.length());
        Assert.assertEquals("ASYM_CRYPT", builderType.toString());
        StringBuilder builder = new StringBuilder();
        readLine = "";
        readLine = inputStream.readLine();
        // Content lines are gathered the same way and stop at the first line containing </C>, so
        // content that itself held that text would be cut short there.
        while (!readLine.contains("</C>")) {
            builder.append(readLine + System.lineSeparator());
            readLine = inputStream.readLine();
        }
        builder.delete(builder.lastIndexOf(System.lineSeparator()), builder.length());
        Assert.assertEquals("Lorem ipsum serum", builder.toString());

    }

    @Test
    public void testSendMessagesWithAsymetricCipherOneLines() throws IOException {
        PipedInputStream in = new PipedInputStream();
        PipedOutputStream out = new PipedOutputStream(in);
        InputStream is = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BufferedReader inputStream = new BufferedReader(new InputStreamReader(in));
        IClientHandler handler = new ClientHandler(is, out);
        // The public key of this pair goes to the handler as a string, so this same instance's
        // decryptMessage can read what the handler encrypts with it.
        IAsymetricCryptography asymCrypt = AsymetricCryptography.getInstance();
        asymCrypt.generateKeys();
        handler.setPublicKeyHost(asymCrypt.convertPublicKeyToString());

        handler.sendMessages(1, TYPE_REQUEST.ASYM_CRYPT, "Lorem ipsum serum");
        // With cipher 1 the number line stays plain, and only the blocks after it are encrypted.
        Assert.assertEquals("1", inputStream.readLine());
        StringBuilder builderType = new StringBuilder();
        String readLine = inputStream.readLine();
        while (!readLine.contains("<C>")) {
            builderType.append(readLine).append(System.lineSeparator());
            readLine = inputStream.readLine();
        }
        builderType.delete(builderType.lastIndexOf(System.lineSeparator()), builderType.length());
        // The request-type block is encrypted as well as the content, so it is decrypted before
        // the comparison.
        Assert.assertEquals("ASYM_CRYPT", asymCrypt.decryptMessage(builderType.toString()));
        StringBuilder builder = new StringBuilder();
        readLine = "";
        readLine = inputStream.readLine();
        while (!readLine.contains("</C>")) {
            builder.append(readLine).append(System.lineSeparator());
            readLine = inputStream.readLine();
        }
        builder.delete(builder.lastIndexOf(System.lineSeparator()), builder.length());
        Assert.assertEquals("Lorem ipsum serum", asymCrypt.decryptMessage(builder.toString()));
    }

    @Test
    public void testSendMessagesWithSymetricCipherOneLines() throws IOException, NoSuchAlgorithmException {
        PipedInputStream in = new PipedInputStream();
        PipedOutputStream out = new PipedOutputStream(in);
        InputStream is = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BufferedReader inputStream = new BufferedReader(new InputStreamReader(in));
        IClientHandler handler = new ClientHandler(is, out);
        // generateSecretKey must run before getSecretKey (see testSecretKeyNull). A separate
        // SymetricCryptography given the same key string can then decrypt the handler's output.
        handler.generateSecretKey();
        ISymetricCryptography symCrypt = new SymetricCryptography();
        symCrypt.setSecretKey(handler.getSecretKey());
        // The request type is only payload here: ASYM_CRYPT is sent under cipher 2, because the
        // cipher is chosen by the first argument alone.
        handler.sendMessages(2, TYPE_REQUEST.ASYM_CRYPT, "Lorem ipsum serum");
        Assert.assertEquals("2", inputStream.readLine());
        StringBuilder builderType = new StringBuilder();
        String readLine = inputStream.readLine();
        while (!readLine.contains("<C>")) {
            builderType.append(readLine).append(System.lineSeparator());
            readLine = inputStream.readLine();
        }
        builderType.delete(builderType.lastIndexOf(System.lineSeparator()), builderType.length());
        Assert.assertEquals("ASYM_CRYPT", symCrypt.decryptMessage(builderType.toString()));
        StringBuilder builder = new StringBuilder();
        readLine = "";
        readLine = inputStream.readLine();
        while (!readLine.contains("</C>")) {
            builder.append(readLine).append(System.lineSeparator());
            readLine = inputStream.readLine();
        }
        builder.delete(builder.lastIndexOf(System.lineSeparator()), builder.length());
        Assert.assertEquals("Lorem ipsum serum", symCrypt.decryptMessage(builder.toString()));
    }

    @Test
    public void testSendMessagesNoCipherMoreLines() throws IOException, InterruptedException {

        PipedInputStream in = new PipedInputStream();
        PipedOutputStream out = new PipedOutputStream(in);

        InputStream is = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BufferedReader inputStream = new BufferedReader(new InputStreamReader(in));
        IClientHandler handler = new ClientHandler(is, out);
        // The send runs on its own thread so that writing and reading the pipe overlap, since a
        // pipe writer blocks while the buffer is full until the reader drains it. handler is
        // effectively final, which lets the anonymous Runnable capture it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendMessages(0, TYPE_REQUEST.ASYM_CRYPT, "Lorem ipsum" + System.lineSeparator() + "serum");
            }
        }).start();

        Assert.assertEquals("0", inputStream.readLine());
        StringBuilder builderType = new StringBuilder();
        String readLine = inputStream.readLine();
        while (!readLine.contains("<C>")) {
            builderType.append(readLine).append(System.lineSeparator());
            readLine = inputStream.readLine();
        }
        builderType.delete(builderType.lastIndexOf(System.lineSeparator()), builderType.length());
        Assert.assertEquals("ASYM_CRYPT", builderType.toString());
        StringBuilder builder = new StringBuilder();
        readLine = "";
        readLine = inputStream.readLine();
        while (!readLine.contains("</C>")) {
            builder.append(readLine + System.lineSeparator());
            readLine = inputStream.readLine();
        }
        builder.delete(builder.lastIndexOf(System.lineSeparator()), builder.length());
        // The two content lines arrive separately and are rejoined: the builder holds "Lorem
        // ipsum", a separator, "serum" and a separator. Trimming the last separator gives back the
        // sent string, because System.lineSeparator() is used on both sides.
        Assert.assertEquals("Lorem ipsum" + System.lineSeparator() + "serum", builder.toString());

    }

    @Test
    public void testSendMessagesWithAsymetricCipherMoreLines() throws IOException {
        PipedInputStream in = new PipedInputStream();
        PipedOutputStream out = new PipedOutputStream(in);
        InputStream is = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BufferedReader inputStream = new BufferedReader(new InputStreamReader(in));
        IClientHandler handler = new ClientHandler(is, out);
        IAsymetricCryptography asymCrypt = AsymetricCryptography.getInstance();
        // Unlike the one-line variant, generateKeys is not called, so the key passed on is
        // whatever the instance from getInstance already holds.
        handler.setPublicKeyHost(asymCrypt.convertPublicKeyToString());

        handler.sendMessages(1, TYPE_REQUEST.ASYM_CRYPT, "Lorem ipsum" + System.lineSeparator() + "serum");
        Assert.assertEquals("1", inputStream.readLine());
        StringBuilder builderType = new StringBuilder();
        String readLine = inputStream.readLine();
        while (!readLine.contains("<C>")) {
            builderType.append(readLine).append(System.lineSeparator());
            readLine = inputStream.readLine();
        }
        builderType.delete(builderType.lastIndexOf(System.lineSeparator()), builderType.length());
        Assert.assertEquals("ASYM_CRYPT", asymCrypt.decryptMessage(builderType.toString()));
        StringBuilder builder = new StringBuilder();
        readLine = "";
        readLine = inputStream.readLine();
        while (!readLine.contains("</C>")) {
            builder.append(readLine).append(System.lineSeparator());
            readLine = inputStream.readLine();
        }
        builder.delete(builder.lastIndexOf(System.lineSeparator()), builder.length());
        // However many lines the ciphertext spans are rejoined with line separators before
        // decryption. The decrypted text has to contain the original separator between the two
        // words.
        Assert.assertEquals("Lorem ipsum" + System.lineSeparator() + "serum", asymCrypt.decryptMessage(builder.toString()));

    }

    @Test
    public void testSendMessagesWithSymetricCipherMoreLines() throws IOException, NoSuchAlgorithmException {
        PipedInputStream in = new PipedInputStream();
        PipedOutputStream out = new PipedOutputStream(in);
        InputStream is = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BufferedReader inputStream = new BufferedReader(new InputStreamReader(in));
        IClientHandler handler = new ClientHandler(is, out);
        handler.generateSecretKey();
        ISymetricCryptography symCrypt = new SymetricCryptography();
        symCrypt.setSecretKey(handler.getSecretKey());
        // Uses the same key sharing as the one-line symmetric test, here with two-line content.
        handler.sendMessages(2, TYPE_REQUEST.ASYM_CRYPT, "Lorem ipsum" + System.lineSeparator() + "serum");
        Assert.assertEquals("2", inputStream.readLine());
        StringBuilder builderType = new StringBuilder();
        String readLine = inputStream.readLine();
        while (!readLine.contains("<C>")) {
            builderType.append(readLine).append(System.lineSeparator());
            readLine = inputStream.readLine();
        }
        builderType.delete(builderType.lastIndexOf(System.lineSeparator()), builderType.length());
        Assert.assertEquals("ASYM_CRYPT", symCrypt.decryptMessage(builderType.toString()));
        StringBuilder builder = new StringBuilder();
        readLine = "";
        readLine = inputStream.readLine();
        while (!readLine.contains("</C>")) {
            builder.append(readLine).append(System.lineSeparator());
            readLine = inputStream.readLine();
        }
        builder.delete(builder.lastIndexOf(System.lineSeparator()), builder.length());
        Assert.assertEquals("Lorem ipsum" + System.lineSeparator() + "serum", symCrypt.decryptMessage(builder.toString()));

    }

    /**
     * expected = Exception.class passes on any exception, so these tests establish that the call
     * fails but not how it fails.
     */
    @Test(expected = Exception.class)
    public void testExceptionSendMessageOutRangeCryptographyUnderMin() throws IOException {

        PipedInputStream in = new PipedInputStream();
        PipedOutputStream out = new PipedOutputStream(in);
        InputStream is = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BufferedReader inputStream = new BufferedReader(new InputStreamReader(in));
        IClientHandler handler = new ClientHandler(is, out);
        // -1 lies below cipher 0, the lowest number the passing tests use.
        handler.sendMessages(-1, TYPE_REQUEST.SYM_CRYPT, "lorem");

    }

    @Test(expected = Exception.class)
    public void testExceptionSendMessageOutRangeCryptographyOutMax() throws IOException {

        PipedInputStream in = new PipedInputStream();
        PipedOutputStream out = new PipedOutputStream(in);
        InputStream is = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BufferedReader inputStream = new BufferedReader(new InputStreamReader(in));
        IClientHandler handler = new ClientHandler(is, out);
        // 3 lies one past 2, the highest cipher number the passing tests use.
        handler.sendMessages(3, TYPE_REQUEST.SYM_CRYPT, "lorem");

    }

    @Test(expected = Exception.class)
    public void testExceptionSendMessageNullTypeRequest() throws IOException {

        PipedInputStream in = new PipedInputStream();
        PipedOutputStream out = new PipedOutputStream(in);
        InputStream is = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BufferedReader inputStream = new BufferedReader(new InputStreamReader(in));
        IClientHandler handler = new ClientHandler(is, out);
        // A null request type is rejected even with the valid cipher 1 and non-empty content.
        handler.sendMessages(1, null, "lorem");

    }

    @Test(expected = Exception.class)
    public void testExceptionSendMessageNullContent() throws IOException {

        PipedInputStream in = new PipedInputStream();
        PipedOutputStream out = new PipedOutputStream(in);
        InputStream is = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BufferedReader inputStream = new BufferedReader(new InputStreamReader(in));
        IClientHandler handler = new ClientHandler(is, out);
        // Null content is rejected in an otherwise valid call.
        handler.sendMessages(1, TYPE_REQUEST.LOGOUT, null);

    }

    @Test(expected = Exception.class)
    public void testExceptionSendMessageEmptyContent() throws IOException {

        PipedInputStream in = new PipedInputStream();
        PipedOutputStream out = new PipedOutputStream(in);
        InputStream is = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BufferedReader inputStream = new BufferedReader(new InputStreamReader(in));
        IClientHandler handler = new ClientHandler(is, out);
        // Empty content counts as invalid, just as null does.
        handler.sendMessages(1, TYPE_REQUEST.LOGOUT, "");

    }

    @Test(expected = Exception.class)
    public void testSetPublicKeyHostNull() throws IOException {
        PipedInputStream in = new PipedInputStream();
        PipedOutputStream out = new PipedOutputStream(in);
        InputStream is = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BufferedReader inputStream = new BufferedReader(new InputStreamReader(in));
        IClientHandler handler = new ClientHandler(is, out);
        // A null host key is expected to fail in this call itself, not later when a cipher-1 send
        // needs the key.
        handler.setPublicKeyHost(null);
    }

    @Test(expected = Exception.class)
    public void testSecretKeyNull() throws IOException {
        PipedInputStream in = new PipedInputStream();
        PipedOutputStream out = new PipedOutputStream(in);
        InputStream is = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BufferedReader inputStream = new BufferedReader(new InputStreamReader(in));
        IClientHandler handler = new ClientHandler(is, out);
        // No generateSecretKey call precedes this, so asking for the key has to throw; returning
        // null would fail the test.
        handler.getSecretKey();

    }

    /**
     * The timeout turns a handler that never leaves the manager into a failure after ten seconds
     * instead of a hung run.
     */
    @Test(timeout = 10000)
    public void testClientGoneClosesHandler() throws IOException, InterruptedException {
        PipedInputStream in = new PipedInputStream();
        PipedOutputStream clientOut = new PipedOutputStream(in);
        // Here the handler reads from the pipe the test writes into, and its output goes to a
        // buffer nothing checks.
        IClientHandler handler = new ClientHandler(in, new ByteArrayOutputStream());
        // startListenToClient has to return without waiting on the stream, because the close that
        // ends the stream comes after it on this same thread.
        handler.startListenToClient();
        // The client goes away before logging in, so the handler reads the end of its stream and
        // must leave the manager.
        clientOut.close();
        // Polls every 10 ms until the singleton manager no longer reports the handler as active.
        while (ManazerClientHandlers.getInstance().isActiveClientHandler(handler)) {
            Thread.sleep(10);
        }
    }

}
