package com.renbemex.uniplatform.services;

/**
 * Runs the commands of a platform; the engine calls nothing on it yet.
 */
public interface ICommandService {
}
