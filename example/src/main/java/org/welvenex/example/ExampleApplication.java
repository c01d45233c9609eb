/*
 * Starts the Spring Boot context and embedded web server that the tests in this package drive over
 * HTTP and WebSocket.
 */
package org.welvenex.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 使用三个插件的magic-api应用
 */
@SpringBootApplication
public class ExampleApplication {

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}
}
