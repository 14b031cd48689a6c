package com.valvivex.ecr.sdk.api.listener;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * ECR core service interface.
 * Defines low-level TCP connection and transaction handling contract.
 */
public interface ECRCore {

    /**
     * Establishes a TCP/IP connection.
     *
     * @param ip   Target host
     * @param port Target port
     * @return Status code
     * @throws IOException if connection fails
     */
    int doTCPIPConnection(String ip, int port) throws IOException;

    /**
     * Sends a transaction message and returns the response.
     *
     * @param ip             Target host
     * @param port           Target port
     * @param message        Request payload: fields split by ';', ending in '!'
     * @param command        ECR command code, for example 17 to register the terminal
     * @param key            Access key sent with the command
     * @return Response message
     * @throws Exception if an error occurs
     */
    String doTCPIPTransaction(String ip, int port, String message, int command, String key) throws Exception;

    /**
     * Closes the active TCP/IP connection.
     *
     * @return Status code
     * @throws IOException if disconnection fails
     */
    int doDisconnection() throws IOException;

    /**
     * Computes a SHA-256 hash of the given input.
     */
    String computeSha256Hash(String input) throws NoSuchAlgorithmException;
}
